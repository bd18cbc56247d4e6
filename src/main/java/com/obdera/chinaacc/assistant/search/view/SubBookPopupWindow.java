/*
 * Pops up a full-width list of the current user's subscribed books and reports the one tapped. The
 * constructor builds the layout, reads the books from SubscribeDao for PageExtra's uid and fills
 * the list, then sets the click handler, which calls the listener and closes the popup.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.SubscribeDao;
import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.search.adapter.SubBookAdapter;

import java.util.List;

public class SubBookPopupWindow extends PopupWindow {

    private Context context;
    private SubBookSelectListener selectListener;
    private ListView subBookList;
    private SubBookAdapter subBookAdapter;
    private List<Book> subBooks;
    private String keyword;
    private View rootView;

    /**
     * selectListener must be non-null, since each tap calls it directly.
     */
    public SubBookPopupWindow(Context context, String keyword,SubBookSelectListener selectListener) {
        super(context);
        this.context = context;
        this.keyword=keyword;
        this.selectListener = selectListener;
        // initView must run first, because loadSubBooks and initListener use the list view it
        // looks up.
        initView();
        loadSubBooks();
        initListener();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_select_sub_book, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.trans)));
        subBookList = (ListView) rootView.findViewById(R.id.selectsub_book_list);
    }

    /**
     * 加载科目数据，构建listView
     */
    private void loadSubBooks() {
        SubscribeDao subscribeDao = new SubscribeDao();
        // Books are read synchronously inside the constructor, and the list shows them in the
        // order returned.
        subBooks = subscribeDao.getSubscribedBooks(PageExtra.getUid());
        subBookAdapter = new SubBookAdapter(context, subBooks, keyword,null);
        subBookList.setAdapter(subBookAdapter);
    }

    /**
     * 点击列表项：回调所选科目并关闭弹窗
     */
    private void initListener() {
        subBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes subBooks, the same list given to the adapter.
                Book subBook = subBooks.get(position);
                selectListener.onSubBookSelected(subBook);
                // The listener gets the selection before the popup is dismissed.
                dismiss();
            }
        });
    }


    public interface SubBookSelectListener {
        void onSubBookSelected(Book book);
    }

}
