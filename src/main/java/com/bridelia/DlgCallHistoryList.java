/*
 * Shows the stored call history as a list split into sections by day. From a row's context menu
 * the user can place a call or add the number to contacts, and rows can be deleted one by one or
 * all at once. ReadFromDB queries CALL_HISTORY newest first, packs the rows into one
 * CallHistoryAdapter per day and hands them to a MultiAdapter; it runs on every resume and after
 * each change to the table. A tap stores the list position in m_iPosition, which GetSelectedData
 * maps back to a row when the menu is built and chosen. The m_bDelete flag is read by every
 * section adapter and switches the rows into check-box mode.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class DlgCallHistoryList extends Fragment 
    implements MenuItem.OnMenuItemClickListener
             , AdapterView.OnItemClickListener
             , AdapterView.OnItemLongClickListener
             , CompoundButton.OnCheckedChangeListener
             , View.OnClickListener
{
    /**
     * One history row as read by ReadFromDB. Its m_bCheck delete mark lasts only until the next
     * reload, which builds fresh objects.
     */
    class CallHistoryData
    {
        String  m_strName;
        String  m_strPhone;
        String  m_strTime;
        String  m_strCountry;
        String  m_strStartTime;
        /**
         * Resource id of the flag drawable, or 0 when no nf_<country> drawable was found.
         */
        int     m_iNationalFlagId = 0;
        boolean m_bCheck          = false;
    }
    
    /**
     * Adapter for the rows of a single day. ReadFromDB fills it through Add and then hands it to
     * the MultiAdapter as a section.
     */
    class CallHistoryAdapter extends BaseAdapter
    {
        Vector<CallHistoryData> m_clsCallList = new Vector<CallHistoryData>();
        Context                 m_clsContext;
        /**
         * Date string of the section, kept as it was given to the constructor.
         */
        String                  m_strDate;
        
        CallHistoryAdapter(Context clsContext, String strDate)
        {
            m_clsContext = clsContext;
            m_strDate    = strDate;
        }
        
        public void Add(CallHistoryData clsData)
        {
            m_clsCallList.add(clsData);
        }

        public int getCount()
        {
            return m_clsCallList.size();
        }

        public Object getItem(int position)
        {
            return m_clsCallList.get(position);
        }

        /**
         * Ids are plain positions within this section, so the same id appears in more than one
         * section.
         */
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses convertView when one is given, and sets every field on each call so a recycled
         * row shows nothing of its previous item.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(m_clsContext).inflate(R.layout.callhistorylist, parent, false);
            }
            
            CallHistoryData clsData    = m_clsCallList.get(position);
            CheckBox        chkCheck   = (CheckBox)convertView.findViewById(R.id.chkCheck);
            TextView        txtName    = (TextView)convertView.findViewById(R.id.txtName);
            TextView        txtPhone   = (TextView)convertView.findViewById(R.id.txtPhone);
            TextView        txtTime    = (TextView)convertView.findViewById(R.id.txtTime);
            TextView        txtStartTime    = (TextView)convertView.findViewById(R.id.txtStartTime);
            
            txtName.setText(clsData.m_strName);
            txtPhone.setText(clsData.m_strPhone);
            txtTime.setText(clsData.m_strTime);
            txtStartTime.setText(clsData.m_strStartTime);
            
            // getIdentifier yields 0 when no drawable "nf_<country>" exists, and the flag of a
            // recycled row is then cleared.
            if (clsData.m_iNationalFlagId != 0)
            {
                ImageView imgFlag = (ImageView)convertView.findViewById(R.id.imgNationalFlag);
                imgFlag.setBackgroundResource(clsData.m_iNationalFlagId);
            }
            else
                convertView.findViewById(R.id.imgNationalFlag).setBackgroundResource(0);
            
            // Reads the fragment's delete-mode flag, so a notifyDataSetChanged on the root adapter
            // is enough to show or hide every check box.
            if (m_bDelete == true)
            {
                chkCheck.setVisibility(View.VISIBLE);
                // Detach the listener of a recycled row so it doesn't update the previous item
                chkCheck.setOnCheckedChangeListener(null);
                chkCheck.setChecked(clsData.m_bCheck);
                
                // A new listener for each bind ties the box to this row's data object, so toggling
                // it writes m_bCheck on the right item.
                chkCheck.setOnCheckedChangeListener(new DataCheckListener(clsData));
            }
            else
            {
                chkCheck.setVisibility(View.GONE);
            }
            
            return convertView;
        }
        
        /**
         * Marks or unmarks every row of this section. The caller must then call
         * notifyDataSetChanged so the boxes are redrawn.
         */
        public void CheckAll(boolean bCheck)
        {
            int iCount = m_clsCallList.size();
            for (int i = 0; i < iCount; i++)
            {
                CallHistoryData clsData = m_clsCallList.get(i);
                clsData.m_bCheck = bCheck;
            }
        }
    }
    
    /**
     * Copies a check box's state into the one data object it was created for.
     */
    class DataCheckListener implements CompoundButton.OnCheckedChangeListener
    {
        CallHistoryData m_clsData;
        
        DataCheckListener(CallHistoryData clsData)
        {
            m_clsData = clsData;
        }
        
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            m_clsData.m_bCheck = isChecked;
        }
    }
    
    /**
     * Created in onCreateView and closed in onDestroy. Each query or delete opens its own database
     * from it and closes that database afterwards.
     */
    DbHelper        m_clsDBHelper   = null;
    ListView        m_lstCallHistory;
    /**
     * Position of the last tap or long press, as counted by the MultiAdapter; -1 before any tap.
     */
    int             m_iPosition     = -1;
    /**
     * Rebuilt from scratch on every ReadFromDB call, and null until the first resume.
     */
    MultiAdapter    m_clsRootAdapter;
    Activity        m_clsContext;
    /**
     * True while the check boxes and the delete bars are shown.
     */
    boolean         m_bDelete       = false;
    LinearLayout    m_lySelectAll;
    LinearLayout    m_lyDelete;
    Button          m_btnDelete;
    CheckBox        m_chkCheckAll;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Binds the views and listeners only. The list itself is filled in onResume, which runs
        // after this.
        super.onCreateView(inflater, container, savedInstanceState);
        
        View clsView = inflater.inflate(R.layout.tabcallhistory, container, false);
        
        m_lySelectAll           = (LinearLayout)clsView.findViewById(R.id.lySelectAll);
        m_lyDelete              = (LinearLayout)clsView.findViewById(R.id.lyDelete);
        m_chkCheckAll           = (CheckBox)clsView.findViewById(R.id.chkCheckAll);
        m_btnDelete             = (Button)clsView.findViewById(R.id.btnDelete);
        
        m_lstCallHistory        = (ListView)clsView.findViewById(R.id.lstCallHistory);
        
        getActivity().setTitle(R.string.call_history);
        m_lstCallHistory.setOnItemClickListener(this);
        m_lstCallHistory.setOnItemLongClickListener(this);
        // Both tap handlers open this menu through showContextMenu, and onCreateContextMenu
        // supplies its items.
        registerForContextMenu(m_lstCallHistory);
        m_clsContext = getActivity();
        m_clsDBHelper = new DbHelper(getActivity());
        
        m_chkCheckAll.setOnCheckedChangeListener(this);
        m_btnDelete.setOnClickListener(this);
        clsView.findViewById(R.id.btnDeleteAction).setOnClickListener(this);
        clsView.findViewById(R.id.btnDeleteCancel).setOnClickListener(this);
        
        return clsView;
    }

    @Override
    public void onResume()
    {
        // Reloading on every resume picks up calls that were recorded while the fragment was
        // hidden.
        super.onResume();
        
        ReadFromDB();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (m_clsDBHelper != null)
        {
            m_clsDBHelper.close();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Adds Call and Add-contact only when the stored position maps to a data row, with the
        // phone number as the header; any other position gives an empty menu.
        super.onCreateContextMenu(menu, v, menuInfo);
        
        Resources            r     = getResources();
        CallHistoryData      clsData = GetSelectedData();
        if (clsData != null)
        {
            menu.add(r.getString(R.string.call));
            menu.add(r.getString(R.string.insert_contact));
            menu.setHeaderTitle(clsData.m_strPhone);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Matches the chosen item by its title text. Call looks up the string resource
        // code_<country>; when it is missing, nothing is dialed and false is returned. Country vn
        // first shows the 00766 key pad, while every other country is dialed at once with the
        // looked-up code.
        super.onContextItemSelected(item);
        
        boolean         bRet     = true;
        Resources       r        = getResources();
        String          strTitle = item.getTitle().toString();
        CallHistoryData clsData  = GetSelectedData();

        if (strTitle.startsWith(r.getString(R.string.call)) == true)
        {
            int iId = r.getIdentifier("code_" + clsData.m_strCountry, "string", Setup.m_strPackage);
            if (iId != 0)
            {
                String  strCode = r.getString(iId);
                if (clsData.m_strCountry.equals("vn") == true)
                {
                    KeyPadPopup00766.Show(getActivity(), new KeyPadPopup00766.CallBack() {
                        public void Popup00766Call()
                        {
                            // Reads the selection again when the pop-up calls back, so it uses
                            // whatever m_iPosition holds at that moment.
                            CallHistoryData clsData = GetSelectedData();
                            CallUtility.Call00766(m_clsContext
                                                , clsData.m_strCountry
                                                , clsData.m_strPhone
                                                , "vn"
                                                , clsData.m_strName);
                        }
                    });
                }
                else
                {
                    CallUtility.Call(getActivity(), clsData.m_strCountry, clsData.m_strPhone, strCode, clsData.m_strName);
                }
            }
            else
            {
                bRet = false;
            }
        }
        else if (strTitle.equals(r.getString(R.string.insert_contact)) == true)
        {
            String  strDestNum = clsData.m_strPhone;
            // Opens the system contact editor with the phone number filled in and the name left
            // empty.
            Intent  clsIntent = new Intent(Intent.ACTION_INSERT);
            clsIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            clsIntent.putExtra(ContactsContract.Intents.Insert.NAME, "");
            clsIntent.putExtra(ContactsContract.Intents.Insert.PHONE, strDestNum);
            startActivity(clsIntent);
        }
        
        return bRet;
    }
    
    public boolean PrepareOptionsMenu(Menu menu)
    {
        // Replaces whatever the menu held with the single delete-all entry, which onMenuItemClick
        // handles.
        menu.clear();
        menu.add(getResources().getString(R.string.delete_all)).setOnMenuItemClickListener(this).setIcon(R.drawable.menu_delete);
        return true;
    }

    public boolean onMenuItemClick(MenuItem item)
    {
        Resources r        = getResources();
        String    strTitle = item.getTitle().toString();
        // Delete-all removes every row of CALL_HISTORY and then reloads the list.
        if (strTitle.equals(r.getString(R.string.delete_all)) == true)
        {
            SQLiteDatabase clsDB = m_clsDBHelper.getWritableDatabase();
            clsDB.delete("CALL_HISTORY", null, null);
            clsDB.close();
            
            ReadFromDB();
        }
        return true;
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A tap behaves like a long press: both remember the position and open the context menu.
        m_iPosition = position;
        m_lstCallHistory.showContextMenu();
    }
    
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        m_iPosition = position;
        m_lstCallHistory.showContextMenu();
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // PHONE: save the call record, then reload so it appears in the list.
        if (requestCode == Code.PHONE)
        {
            CallUtility.SaveCall(getActivity());
            ReadFromDB();
        }
    }

    private void ReadFromDB()
    {
        // Builds a new root adapter from CALL_HISTORY, ordered by start_time descending. The first
        // ten characters of start_time are the day key, compared with today in yyyy-MM-dd form, so
        // start_time must be at least ten characters long. Today's rows collect into one section;
        // after that, each change of day closes the open section under its date and opens a new
        // one.
        Date                 clsDate   = new Date();
        SimpleDateFormat     clsFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        String               strPrevDate    = null;
        String               strCurrentDate = clsFormat.format(clsDate);
        CallHistoryAdapter   clsAdapter = null;
        m_clsRootAdapter = new MultiAdapter(getActivity());
        
        SQLiteDatabase clsDB = m_clsDBHelper.getReadableDatabase();
        Resources      r     = getResources();
        Cursor         clsCursor = clsDB.query("CALL_HISTORY"
                                             , new String[]{ "name"
                                                           , "phone"
                                                           , "country"
                                                           , "time"
                                                           , "start_time"}
                                             , null, null, null, null, "start_time DESC");

        // Group the entries into one section per date; today's entries get the "today" header
        clsCursor.moveToFirst();
        while (clsCursor.isAfterLast() == false)
        {
            CallHistoryData clsData = new CallHistoryData();
            
            clsData.m_strName      = clsCursor.getString(0);
            clsData.m_strPhone     = clsCursor.getString(1);
            clsData.m_strCountry   = clsCursor.getString(2);
            clsData.m_iNationalFlagId 
                = r.getIdentifier("nf_" + clsData.m_strCountry
                                , "drawable"
                                , Setup.m_strPackage);
            clsData.m_strTime      = clsCursor.getString(3); 
            clsData.m_strStartTime = clsCursor.getString(4);
                
            // Worked case: rows dated today, today, D1, D1, D2 give the sections today (2), D1 (2)
            // and D2 (1). The last of these is added after the loop.
            String strDate = clsData.m_strStartTime.substring(0, 10);
            
            if (strCurrentDate.equals(strDate) == true)
            {
                if (clsAdapter == null)
                {
                    clsAdapter = new CallHistoryAdapter(getActivity(), strDate);
                }
                
                clsAdapter.Add(clsData);
            }
            else
            {
                if (strPrevDate == null)
                {
                    // First row of an older day: the open section, if there is one, can only hold
                    // today's rows, so it is closed under the today header.
                    if (clsAdapter != null)
                    {
                        m_clsRootAdapter.addSection(r.getString(R.string.today), clsAdapter);
                    }
                    
                    clsAdapter = new CallHistoryAdapter(getActivity(), strDate);
                    strPrevDate = strDate;
                }
                else if (strPrevDate.equals(strDate) == false)
                {
                    // The day changed, so the previous day's section is closed under its date
                    // string.
                    m_clsRootAdapter.addSection(strPrevDate, clsAdapter);
                    
                    clsAdapter = new CallHistoryAdapter(getActivity(), strDate);
                    strPrevDate = strDate;
                    
                }
                
                clsAdapter.Add(clsData);
            }
            
            clsCursor.moveToNext();
        }
        
        clsCursor.close();
        clsDB.close();
        
        // Adds the section still open when the loop ends; strPrevDate is null only if every row
        // was from today. An empty table adds no section at all.
        if (clsAdapter != null && clsAdapter.getCount() > 0)
        {
            if (strPrevDate == null)
            {
                m_clsRootAdapter.addSection(r.getString(R.string.today), clsAdapter);
            }
            else
            {
                m_clsRootAdapter.addSection(strPrevDate, clsAdapter);
            }
        }
        
        // Setting the new adapter drops the previous one together with its check marks.
        m_lstCallHistory.setAdapter(m_clsRootAdapter);
        
        // Shows the delete button only when the root adapter reports any items.
        if (m_clsRootAdapter.getCount() == 0)
        {
            m_btnDelete.setVisibility(View.GONE);
        }
        else
        {
            m_btnDelete.setVisibility(View.VISIBLE);
        }
    }
    
    private CallHistoryData GetSelectedData()
    {
        // Maps m_iPosition through the MultiAdapter to a section adapter and an index within it.
        // Gives null before the first load or when GetInfo returns null.
        CallHistoryData clsData  = null;
        if (m_clsRootAdapter == null)
        {
            clsData = null;
        }
        else
        {
            MultiAdapter.Info clsInfo = m_clsRootAdapter.GetInfo(m_iPosition);
            if (clsInfo != null)
            {
                clsData = (CallHistoryData)clsInfo.m_clsAdapter.getItem(clsInfo.m_iIndex);
            }
        }
        
        return clsData;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Handler for the select-all box; it marks every row in every section. The cast holds
        // because ReadFromDB adds only CallHistoryAdapter sections.
        Adapter[]           arrAdapter = m_clsRootAdapter.getAdapters();
        int                 iCount     = arrAdapter.length;
        for (int i = 0; i < iCount; i++)
        {
            ((CallHistoryAdapter)arrAdapter[i]).CheckAll(isChecked);
        }
        
        m_clsRootAdapter.notifyDataSetChanged();
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btnDelete:
            // Enters delete mode: shows the select-all and action bars, hides this button and
            // redraws the rows with check boxes.
            m_lySelectAll.setVisibility(View.VISIBLE);
            m_lyDelete.setVisibility(View.VISIBLE);
            m_btnDelete.setVisibility(View.GONE);
            
            m_bDelete = true;
            m_clsRootAdapter.notifyDataSetChanged();
            
            break;
            
        case R.id.btnDeleteAction:
        {
            // Deletes each checked row by phone and start_time, so every stored row that shares
            // both values is removed with it. ReadFromDB then rebuilds the list with unchecked
            // items and sets the delete button's visibility again.
            Adapter[]           arrAdapter = m_clsRootAdapter.getAdapters();
            int                 iCount     = arrAdapter.length;
            SQLiteDatabase      clsDB = m_clsDBHelper.getWritableDatabase();
            CallHistoryData     clsData;
            int                 iRowCount;
            for (int i = 0; i < iCount; i++)
            {
                iRowCount = arrAdapter[i].getCount();
                for (int j = 0; j < iRowCount; j++)
                {
                    clsData = (CallHistoryData)arrAdapter[i].getItem(j);
                    if (clsData.m_bCheck == true)
                    {
                        clsDB.delete("CALL_HISTORY"
                                   , "phone=? AND start_time=?"
                                   , new String[]{clsData.m_strPhone, clsData.m_strStartTime});
                    }
                }
            }
            
            clsDB.close();
            
            // m_bDelete is cleared before the reload so the new rows are drawn without check
            // boxes.
            m_bDelete = false;
            ReadFromDB();
            
            m_lySelectAll.setVisibility(View.GONE);
            m_lyDelete.setVisibility(View.GONE);
        }
        break;
        
        case R.id.btnDeleteCancel:
            // Leaves delete mode without touching the table. The marks stay on the items until the
            // next reload.
            m_bDelete = false;
            
            m_lySelectAll.setVisibility(View.GONE);
            m_lyDelete.setVisibility(View.GONE);
            m_btnDelete.setVisibility(View.VISIBLE);
            
            m_clsRootAdapter.notifyDataSetChanged();
            
            break;
        }
    }
}
