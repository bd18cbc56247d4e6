/*
 * Caches provinces and cities in the province and city tables and reads them back as KeyValue and
 * TripleTag objects. The save methods upsert by id without a transaction of their own; the list
 * readers order rows by _id and return an empty list when nothing matches, while the single-item
 * readers return null.
 */
package com.obdera.chinaacc.assistant.app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.assistant.app.entity.KeyValue;
import com.obdera.chinaacc.assistant.app.entity.TripleTag;
import com.obdera.frame.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class RegionDao {
	private SQLiteDatabase database;

	public RegionDao() {
		database = DatabaseManager.getInstance().getDatabase();
	}
	
	/**
	 * cityList must be non-null; each city is updated by cityid and inserted only when no row had
	 * that id. Unless the caller holds a transaction, each write commits on its own, so a failure
	 * part-way leaves earlier cities saved.
	 */
	public void saveCities(List<TripleTag> cityList) {
		for (TripleTag city : cityList) {
			String[] args = new String[] { city.getId() };
			ContentValues cv = new ContentValues();
			cv.put("cityid", city.getId());
			cv.put("cityname", city.getName());
			cv.put("parentareaid", city.getParentId());
			if (database.update("city", cv, "cityid = ?", args) <= 0) {
				database.insert("city", null, cv);
			}
		}
	}

	/**
	 * Filters on parentareaid equal to the province key; province must be non-null because getKey
	 * is called on it. Errors are printed and whatever was read before them is returned.
	 */
	public List<TripleTag> getCitiesByProvince(KeyValue province) {
		List<TripleTag> tripleTagList = new ArrayList<TripleTag>();
		String[] args = new String[] { province.getKey() };
		Cursor cursor = null;
		database.beginTransaction();
		try {
			cursor = database.query("city", null, "parentareaid =?", args,
					null, null, "_id", null);
			while (cursor.moveToNext()) {
				String cityId = cursor.getString(cursor.getColumnIndex("cityid"));
				String cityName = cursor.getString(cursor.getColumnIndex("cityname"));
				String parentAreaId = cursor.getString(cursor.getColumnIndex("parentareaid"));
				tripleTagList.add(new TripleTag(parentAreaId, cityId, cityName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return tripleTagList;
	}
	
	/**
	 * If several rows share the id, the last one read wins; null when none match or the query
	 * throws. The id in the result is the argument itself.
	 */
	public TripleTag getCity(String cityId) {
		String[] args = new String[] { cityId };
		Cursor cursor = null;
		TripleTag tripleTag = null;
		try {
			cursor = database.query("city", null, "cityid =?", args,
					null, null, null);
			while (cursor.moveToNext()) {
				String cityName = cursor.getString(cursor.getColumnIndex("cityname"));
				String parentAreaId = cursor.getString(cursor.getColumnIndex("parentareaid"));
				tripleTag = new TripleTag(parentAreaId, cityId, cityName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tripleTag;
	}

	/**
	 * Same upsert as saveCities: provinceid comes from the key and provincename from the value.
	 */
	public void saveProvinces(List<KeyValue> provinceList) {
		for (KeyValue item : provinceList) {
			String[] args = new String[] { item.getKey() };
			ContentValues cv = new ContentValues();
			cv.put("provinceid", item.getKey());
			cv.put("provincename", item.getValue());
			if (database.update("province", cv, "provinceid = ?", args) <= 0) {
				database.insert("province", null, cv);
			}
		}
	}

	/**
	 * Returns every province ordered by _id as an empty list, never null, when there are none.
	 */
	public List<KeyValue> getProvinces() {
		List<KeyValue> provinces = new ArrayList<KeyValue>();
		Cursor cursor = null;
		database.beginTransaction();
		try {
			cursor = database.query("province", null, null, null, null, null,
					"_id", null);
			while (cursor.moveToNext()) {
				String provinceId = cursor.getString(cursor.getColumnIndex("provinceid"));
				String provinceName = cursor.getString(cursor.getColumnIndex("provincename"));
				provinces.add(new KeyValue(provinceId, provinceName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return provinces;
	}

	/**
	 * Like getCity: the last matching row wins, and null means no match or a failed query.
	 */
	public KeyValue getProvince(String provinceId) {
		String[] args = new String[] { provinceId };
		Cursor cursor = null;
		KeyValue item = null;
		try {
			cursor = database.query("province", null, "provinceid =?", args,
					null, null, null);
			while (cursor.moveToNext()) {
				String provinceName = cursor.getString(cursor
						.getColumnIndex("provincename"));
				item = new KeyValue(provinceId, provinceName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}

}
