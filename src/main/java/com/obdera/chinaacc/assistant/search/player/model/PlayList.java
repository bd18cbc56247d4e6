/*
 * Holds a page list in which String entries yield no PlayItem and other entries are PlayItems,
 * along with the selected index and its item. startPlayback picks the URL to play from the play
 * mode, the offset and the player preferences, stores it as the current item's title and sets its
 * progress.
 */
package com.obdera.chinaacc.assistant.search.player.model;

import com.obdera.chinaacc.assistant.search.player.utils.PlayerPrefs;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayList {
    public int itemCount = 0;
    public int stringCount = 0;
    private PlayItem currentPage;
    private List pages;
    private int index;
    private int position = -1;
    private int playMode;

    public PlayList(int index, ArrayList pages) {
        this.index = index;
        this.pages = pages;

        // 获取page列表的String个数
        stringCount = replaceAndCountStrings(this.pages);
        // The counting call has already assigned pages, so replacePages finds them non-null and
        // returns the size; with a null list both counts stay 0.
        itemCount = replacePages(this.pages);

        currentPage = getPage(this.index);
    }

    public String getCurrentTitle() {
        if (currentPage != null)
            return StringUtils.formatText(currentPage.getName());
        return "";
    }

    public String getCurrentSubtitle() {
        if (currentPage != null)
            return currentPage.getSubtitle();
        return "";
    }

    public String getCurrentSource() {
        if (currentPage != null)
            return currentPage.getSource();
        return "";
    }

    public String getCurrentPath() {
        if (currentPage != null)
            return currentPage.getPath();
        return "";
    }

    public int getCurrentId() {
        return currentPage.getId();
    }

    public int getCurrentStatus() {
        return currentPage.getStatus();
    }

    public String getCurrentName() {
        return currentPage.getTitle();
    }

    public PlayItem getCurrentPage() {
        return currentPage;
    }

    public int getIndex() {
        return index;
    }

    public String getCurrentLabel() {
        if (currentPage != null)
            return currentPage.getLabel();
        return "";
    }

    public void setCurrentProgress(int offset) {
        if (currentPage != null) {
            currentPage.setProgress(offset);
        }
    }

    public boolean selectIndex(int index) {
        // Out-of-range values leave the selection unchanged, e.g. with 5 entries, 5 returns false;
        // an index landing on a String entry leaves currentPage null.
        if (index > -1 && index < itemCount) {
            this.index = index;
            currentPage = getPage(this.index);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Swaps lists only when one is already held; otherwise returns 0 and leaves pages null.
     */
    public int replacePages(List patches) {
        if (this.pages != null) {
            this.pages = patches;
            return this.pages.size();
        }
        return 0;
    }


    public int replaceAndCountStrings(List patches) {
        int i = 0;
        if (patches != null) {
            this.pages = patches;
            for (Object obj : this.pages) {
                if (obj instanceof String) {
                    i++;
                }
            }
        }
        return i;
    }


    /**
     * Records offset as position, then picks the URL. In mode 0, an offset of -1 uses the
     * preferred URL when mediacheck is 0 and the path otherwise, and any other offset is stored as
     * progress and the source is used. Mode 1 uses the path, mode 3 the preferred URL, and any
     * other mode leaves it null. Requires a current page, since the result is stored with
     * setTitle.
     */
    public void startPlayback(int offset, int playMode) {
        this.playMode = playMode;
        setPosition(offset);
        String sourceUrl = null;
        if (this.playMode == 0) {
            if (offset == -1) {
                if (PlayerPrefs.getInstance().getMediaCheck() == 0) {
                    sourceUrl = selectPreferredPath();
                } else {

                    sourceUrl = selectCurrentPath();
                }
            } else {
                setCurrentProgress(offset);
                sourceUrl = getCurrentSource();
            }
        } else if (this.playMode == 1) {
            sourceUrl = selectCurrentPath(); // path
        } else if (this.playMode == 3) {
            sourceUrl = selectPreferredPath();
        }
        currentPage.setTitle(sourceUrl);
    }

    private String selectCurrentPath() {
        String path = getCurrentPath();
        setCurrentProgress(1);
        return path;
    }

    /**
     * Sets progress to 0, while selectCurrentPath sets it to 1.
     */
    private String selectPreferredPath() {
        String url = null;
        // Play video type "1", also the final default in PlayerPrefs, prefers the subtitle value
        // and falls back to the source when that is empty.
        if ("1".equals(PlayerPrefs.getInstance().getPlayVideoType())) {
            url = getCurrentSubtitle();
            if (StringUtils.isEmpty(url)) {
                url = getCurrentSource();
            }
        } else {
            url = getCurrentSource();
        }
        setCurrentProgress(0);
        return url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public PlayItem getPage(int index) {
        boolean inRange = index > -1;
        // Returns null for a null list, for negative or too-large indexes and for String entries;
        // any other entry is cast to PlayItem.
        if (pages != null & inRange) {
            if (index < itemCount) {
                Object obj = pages.get(index);
                boolean isString = obj instanceof String;
                if (!isString) {
                    return (PlayItem) obj;
                } else {
                    return null;
                }
            }
        }
        return null;
    }
}
