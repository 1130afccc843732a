/*
 * Flattens an ordered set of named adapters into one list in which each section is one header row
 * followed by that adapter's rows. Every position method walks the sections in insertion order and
 * subtracts each section's size (its item count + 1) until the position falls inside one. With
 * sections A of 2 items and B of 3, position 0 is A's header, 1–2 are A's items, 3 is B's header
 * and 4–6 are B's items. View types are numbered so that headers are type 0 and each section's own
 * types follow on after the types of the sections before it.
 */
package com.bridelia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class MultiAdapter extends BaseAdapter {
    /**
     * LinkedHashMap keeps sections in the order they were added, and every position walk depends
     * on that order.
     */
    Map<String, Adapter> m_clsSections = new LinkedHashMap<String, Adapter>();
    /**
     * Holds the header strings in the same order as the map; getView reads headers by section
     * index from here.
     */
    ArrayAdapter<String> m_clsHeaders;
    static final int TYPE_SECTION_HEADER = 0;

    public MultiAdapter (Context clsContext) {
        m_clsHeaders = new ArrayAdapter<String> (clsContext, R.layout.multilistheader, R.id.txtListHeader);
    }

    /**
     * Section names are expected to be distinct: a repeated name adds a second header string but
     * only replaces the existing map entry, so the two orders no longer match.
     */
    public void addSection(String strSection, Adapter clsAdapter) {
        m_clsHeaders.add(strSection);
        m_clsSections.put(strSection, clsAdapter);
    }

    public static class Info {
        public Adapter m_clsAdapter;
        public int m_iIndex;
    }

    /**
     * Get section and adapter info
     */
    public Info GetInfo(int iPosition) {
        Info clsInfo = null;

        for(Object section : this.m_clsSections.keySet()) {
            Adapter adapter = m_clsSections.get(section);
            int size = adapter.getCount() + 1;

            // A header position (0 after the earlier sections are subtracted) breaks out and
            // returns null rather than an Info. In the example, GetInfo(4) gives B with index 0
            // after subtracting A's size of 3.
            if (iPosition == 0) {
                break;
            }
            else if (iPosition < size) {
                clsInfo = new Info();
                clsInfo.m_clsAdapter = adapter;
                clsInfo.m_iIndex = iPosition - 1;
                break;
            }

            iPosition -= size;
        }

        return clsInfo;
    }

    @Override
    public int getItemViewType(int iPosition) {
        // Offset for the current section's types: A's types start at 1, and B's start at 1 +
        // A.getViewTypeCount().
        int type = 1;

        for(Object section : this.m_clsSections.keySet()) {
            Adapter adapter = m_clsSections.get(section);
            int size = adapter.getCount() + 1;

            if (iPosition == 0) {
                return TYPE_SECTION_HEADER;
            }
            else if (iPosition < size) {
                return type + adapter.getItemViewType(iPosition - 1);
            }

            iPosition -= size;
            type += adapter.getViewTypeCount();
        }

        // -1 is returned for positions past the end; isEnabled then reports them as enabled.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // One type is reserved for headers, so this equals the largest value getItemViewType can
        // return plus one.
        int total = 1;

        for (Adapter adapter : this.m_clsSections.values()) {
            total += adapter.getViewTypeCount();
        }

        return total;
    }

    @Override
    public int getCount() {
        int total = 0;

        for (Adapter clsAdapter : this.m_clsSections.values()) {
            total += clsAdapter.getCount() + 1;
        }

        return total;
    }

    @Override
    public Object getItem(int iPosition) {
        for (Object section : this.m_clsSections.keySet()) {
            Adapter clsAdapter = m_clsSections.get(section);
            int size = clsAdapter.getCount() + 1;

            if (iPosition == 0) {
                return section;
            }
            else if (iPosition < size) {
                return clsAdapter.getItem(iPosition - 1);
            }

            iPosition -= size;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int iPosition) {
        // Headers are disabled, so they cannot be clicked or selected in the list.
        return (getItemViewType(iPosition) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int iPosition, View convertView, ViewGroup parent) {
        int iSectionIndex = 0;

        for (Object section : this.m_clsSections.keySet()) {
            Adapter adapter = m_clsSections.get(section);
            int size = adapter.getCount() + 1;

            if (iPosition == 0) {
                // iSectionIndex counts the sections passed so far, which picks this section's
                // string from m_clsHeaders.
                return m_clsHeaders.getView(iSectionIndex, convertView, parent);
            }
            else if (iPosition < size) {
                return adapter.getView(iPosition - 1, convertView, parent);
            }

            iPosition -= size;
            iSectionIndex++;
        }

        return null;
    }

    /**
     * Returns the position of a section's header row by adding up the sizes of the sections before
     * it; in the example, section 1 starts at 3. An index past the last section returns 0.
     */
    public int getPositionForSection(int iSection) {
        int iSectionIndex = 0;
        int iPosition = 0;

        if (iSection == 0) {
            return 0;
        }

        for(Object section : this.m_clsSections.keySet()) {
            Adapter adapter = m_clsSections.get(section);
            int size = adapter.getCount() + 1;

            iPosition += size;
            iSectionIndex++;
            if (iSection == iSectionIndex) {
                return iPosition;
            }
        }

        return 0;
    }

    /**
     * A position past the end falls back to section 0.
     */
    public int getSectionForPosition(int iPosition) {
        int iSectionIndex = 0;

        for (Object section : this.m_clsSections.keySet()) {
            Adapter adapter = m_clsSections.get(section);
            int size = adapter.getCount() + 1;

            if (iPosition == 0 || iPosition < size) {
                return iSectionIndex;
            }

            iPosition -= size;
            iSectionIndex++;
        }

        return 0;
    }

    public Object[] getSections () {
        String[] arrData = new String[m_clsSections.size()];
        int i = 0;

        for (String section : this.m_clsSections.keySet()) {
            arrData[i] = section;
            i++;
        }

        return arrData;
    }

    public Adapter[] getAdapters () {
        Adapter[] arrAdapter = new Adapter[m_clsSections.size()];
        int iIndex = 0;

        for (Object section : this.m_clsSections.keySet()) {
            arrAdapter[iIndex] = this.m_clsSections.get(section);
            iIndex++;
        }

        return arrAdapter;
    }
}
