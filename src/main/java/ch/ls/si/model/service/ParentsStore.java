/*
 * Tracks a list of Parent items loaded page by page. It records which page numbers have arrived
 * and how many pages the server reports, and from these works out the next page to fetch and
 * whether loading is done.
 */
package ch.ls.si.model.service;

import ch.ls.core.model.helpers.Parent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ParentsStore {
    private List<Parent> mList;

    private Set<Integer> mPagesDownloaded = new HashSet<Integer>();
    /**
     * Stays -1 until the first page reports a total, so haveSomethingToDisplay is false before
     * then.
     */
    private int mPagesTotal = -1;

    public void setList(List<Parent> list) {
        this.mList = list;
    }

    public List<Parent> getList() {
        if(mList == null){
            mList = new ArrayList<Parent>();
        }
        return mList;
    }

    public boolean isAllDataAppended() {
        return mPagesTotal == mPagesDownloaded.size() || noPages();
    }

    public boolean noPages() {
        return mPagesTotal == 0;
    }

    /**
     * Returns the smallest positive page not yet downloaded, capped at a known total. With pages
     * {1,2} and a total of 5 it returns 3; with {1,2,3} and a total of 3 the search reaches 4 and
     * returns 3.
     */
    public int getNextPage() {
        boolean hasPage = false;
        int counter = 0;
        while(!hasPage){
            counter++;
            if(!mPagesDownloaded.contains(counter)){
                hasPage = true;
            }
        }
        if(mPagesTotal >= 0){
            if(mPagesTotal < counter){
                counter = mPagesTotal;
            }
        }

        return counter;
    }

    public void notifyPageDownloaded(int total, int page) {
        mPagesTotal = total;
        mPagesDownloaded.add(page);
    }

    public boolean isComplete() {
        return mPagesTotal == mPagesDownloaded.size();
    }

    public boolean haveSomethingToDisplay() {
        return mPagesTotal >= 0;
    }
}
