/*
 * Shows the device's phone contacts as a searchable list, grouped under Korean initial-consonant
 * and Latin letter sections, and turns a tap into either a dial popup or a hand-off to the hosting
 * activity. onResume and every search-text change call ReadFromDB, which queries the contacts
 * provider sorted by display name, filters rows by the keyword and merges consecutive rows sharing
 * a name into one ContactData. ShowContact then sorts contacts into per-letter ContactAdapters,
 * joined by a MultiAdapter that also drives the side index. A click stores the flat list position,
 * which GetSelectedContactData maps back through the MultiAdapter; contacts with several numbers
 * get a context menu whose item titles are parsed back into a number.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;
import java.util.Vector;

//-----------------------------------------------------------------------------
// Fragment
public class DlgPhoneContactList extends Fragment
										implements OnItemClickListener, OnItemLongClickListener,
										TextWatcher, OnClickListener, OnMenuItemClickListener  {
//-----------------------------------------------------------------------------
    public static final String PHONE = "phone";
    
    /**
     * Bundle key under which the search keyword survives fragment recreation; the restored value
     * takes effect at the ReadFromDB call in onResume.
     */
    static final String SEARCH_NAME = "SearchName";
	
	EditText m_txtSearch;
	/**
	 * Null means no filter; once the user types, it holds the field's full text, which may be
	 * empty.
	 */
	String m_strSearchKeyWord = null;
	ListView m_clsListView;
	ContactAdapter m_clsContactAdapter;
	
	private Activity m_clsContext;
	Vector<ContactData> m_clsContactList = new Vector<ContactData>();
	
	ListViewIndex m_clsIndex;
	/**
	 * Null while the list shows the no-data placeholder, so GetSelectedContactData returns null
	 * and clicks on that row do nothing.
	 */
	MultiAdapter m_clsRootAdapter;
	
	/**
	 * Flat position in the root adapter of the last clicked row; -1 until the first click.
	 */
	int m_iPosition = -1;
	ContactData m_clsSelectedData;
	/**
	 * Shared by the click path, the context-menu path and the handler, which reads it when its
	 * message is handled.
	 */
	private String m_strPhoneNumber;
	private Handler m_clsHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
        View clsView = inflater.inflate(R.layout.dlgphonecontactlist, container, false);

        // set title
        getActivity().setTitle(R.string.phone_contact);
        
        m_clsContext = getActivity();
        
        m_txtSearch = (EditText) clsView.findViewById(R.id.txtSearch);
        m_txtSearch.addTextChangedListener(this);
        m_txtSearch.setHint(R.string.search_phone_contact);
        
        m_clsListView = (ListView) clsView.findViewById(R.id.clsList);
        m_clsListView.setOnItemClickListener(this);
        m_clsListView.setOnItemLongClickListener(this);
        
        m_clsIndex = (ListViewIndex) clsView.findViewById(R.id.clsIndex);
        
        clsView.findViewById(R.id.btnAdd).setOnClickListener(this);
        
		if(savedInstanceState != null) {
			m_strSearchKeyWord = savedInstanceState.getString(SEARCH_NAME);
		}
		
		registerForContextMenu(m_clsListView);
		
	    // Created on the UI thread, so its messages run there after the current callback returns;
	    // onContextItemSelected uses it to show the dial popup only once the menu callback is
	    // finished.
	    m_clsHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				PopupDial.Show(m_clsContext, m_clsSelectedData.m_strName, m_strPhoneNumber);
			}
		};

        return clsView;
	}
	
    @Override
	public void onResume() {
        super.onResume();
        // Requerying on every resume picks up contacts added through btnAdd's insert screen after
        // returning.
        ReadFromDB();
	}
    
    @Override
	public void onPause() {
        super.onPause();
        
		InputMethodManager clsImm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		clsImm.hideSoftInputFromWindow(m_txtSearch.getWindowToken(), 0);
	}

    public void onSaveInstanceState(Bundle outState) {
		// A null keyword is not stored, so a restore leaves the field null and no filter applies.
		if (m_strSearchKeyWord != null)
			outState.putString(SEARCH_NAME, m_strSearchKeyWord);
	    super.onSaveInstanceState(outState);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With exactly one number, a number for which PhoneNumber reports a country opens the dial
		// popup; any other number goes to the host activity, which is cast to TnetComm, and the
		// activity switches to tab 0.
		m_iPosition = position;
        m_clsSelectedData = GetSelectedContactData();
        if (m_clsSelectedData != null) {
        	if(m_clsSelectedData.m_clsPhoneList.size()==1) {
        		m_strPhoneNumber = m_clsSelectedData.m_clsPhoneList.get(0).m_strPhone;
                
                PhoneNumber clsPhoneNumber = PhoneNumber.GetPhoneNumber(m_strPhoneNumber);
                if (clsPhoneNumber.m_strCountry != null) {
                	PopupDial.Show(getActivity(), m_clsSelectedData.m_strName, m_strPhoneNumber);
                }
                else {
        			TnetComm clsTnetComm = (TnetComm)getActivity();
        			clsTnetComm.SetPhoneNumber(m_strPhoneNumber, m_clsSelectedData.m_strName);
        			clsTnetComm.SetCurrentTab(0);
        		}
        	}
        	else {
        		// The menu is built by onCreateContextMenu, which finds the same contact again
        		// through m_iPosition.
        		m_clsListView.showContextMenu();
        	}
        }
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		onItemClick(parent, view, position, id);
		// Returning true stops the list from opening the registered context menu on its own;
		// multi-number contacts still get it through onItemClick.
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

	    Resources r = getResources();
    		    
		// Each number becomes one item; home, work-type and mobile numbers get a label prefix, any
		// other type gets none, e.g. "0212345678" on its own.
		ContactData clsData = GetSelectedContactData();
		if (clsData != null) {
			int iCount = clsData.m_clsPhoneList.size();
			for(int i = 0; i < iCount; i++) {
				String strText = "";
				switch(clsData.m_clsPhoneList.get(i).m_iType) {
				case CommonDataKinds.Phone.TYPE_HOME :
					strText = r.getString(R.string.home) + ": ";
					break;
				case CommonDataKinds.Phone.TYPE_WORK_MOBILE :
				case CommonDataKinds.Phone.TYPE_WORK_PAGER:
				case CommonDataKinds.Phone.TYPE_WORK:
					strText = r.getString(R.string.office) + ": ";
					break;
				case CommonDataKinds.Phone.TYPE_MOBILE :
					strText = r.getString(R.string.handphone) + ": ";
					break;
				}
				
				// Numbers were stored without '+' or '-', so the title is label, colon, space,
				// digits, which onContextItemSelected splits on ':'.
				strText += clsData.m_clsPhoneList.get(i).m_strPhone;
								
				menu.add(strText);
			}
			menu.setHeaderTitle(clsData.m_strName);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		// A labelled title such as "Office: 0311234567" splits into two parts and the number is
		// the trimmed second part; an unlabelled title yields one part, the number itself.
		String[] arrText = item.getTitle().toString().split(":");
		if (arrText.length == 2) {
			m_strPhoneNumber = arrText[1].trim();
            
            PhoneNumber clsPhoneNumber = PhoneNumber.GetPhoneNumber(m_strPhoneNumber);
            if (clsPhoneNumber.m_strCountry != null) {
            	m_clsHandler.sendEmptyMessage(0);
            }
            else {
    			TnetComm clsTnetComm = (TnetComm)getActivity();
    			// Uses the contact chosen in onItemClick, which ran before the menu opened.
    			clsTnetComm.SetPhoneNumber(m_strPhoneNumber, m_clsSelectedData.m_strName);
    			clsTnetComm.SetCurrentTab(0);
    		}
		}
		else if (arrText.length == 1) {
			m_strPhoneNumber = arrText[0].trim();
            
            PhoneNumber clsPhoneNumber = PhoneNumber.GetPhoneNumber(m_strPhoneNumber);
            if (clsPhoneNumber.m_strCountry != null) {
            	m_clsHandler.sendEmptyMessage(0);
            }
            else {
    			TnetComm clsTnetComm = (TnetComm)getActivity();
    			clsTnetComm.SetPhoneNumber(m_strPhoneNumber, m_clsSelectedData.m_strName);
    			clsTnetComm.SetCurrentTab(0);
    		}
		}
		
		return true;
	}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Request results are passed to PopupDial in addition to the fragment's own handling.
    	PopupDial.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * One entry per distinct display name; m_strCountry comes from the first of its numbers for
	 * which PhoneNumber returns a result.
	 */
	class ContactData {
		String m_strName;
		String m_strCountry;
		Vector<PhoneData> m_clsPhoneList = new Vector<PhoneData>();
	}
	
	/**
	 * m_strPhone has '+' and '-' removed; m_iType holds a CommonDataKinds.Phone type constant.
	 */
	class PhoneData {
		String m_strPhone;
		int m_iType;
	}
	
	/**
	 * Holds the contacts of one index section; ShowContact creates one per letter and registers
	 * the non-empty ones with the MultiAdapter.
	 */
	class ContactAdapter extends BaseAdapter {
		Vector<ContactData> m_clsContactList;
		Context m_clsContext;
				
		ContactAdapter(Vector<ContactData> clsList, Context clsContext) {
			m_clsContactList = clsList;
			m_clsContext = clsContext;
		}
		
		ContactAdapter(Context clsContext) {
			m_clsContactList = new Vector<ContactData>();
			m_clsContext = clsContext;
		}
		
		void Add(ContactData clsData) {
			m_clsContactList.add(clsData);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null) {
				convertView = LayoutInflater.from(m_clsContext).inflate(R.layout.phonecontactlist, parent, false);
			}
			
			ContactData clsData = m_clsContactList.get(position);
			
			ImageView imgFlag = (ImageView) convertView.findViewById(R.id.imgNationalFlag);
		    Resources r = getResources();
		    // The flag drawable is looked up by the name "nf_" plus the country; getIdentifier
		    // returns 0 when no such drawable exists, and a background resource of 0 clears the
		    // background.
		    int iId = r.getIdentifier("nf_" + clsData.m_strCountry, "drawable", Setup.m_strPackage);
			imgFlag.setBackgroundResource(iId);

	        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);

	        ImageView imgMobile = (ImageView) convertView.findViewById(R.id.imgMobile);
	        ImageView imgHome = (ImageView) convertView.findViewById(R.id.imgHome);
	        ImageView imgOffice = (ImageView) convertView.findViewById(R.id.imgOffice);

	        boolean bMobile = false;
	        boolean bHome = false;
	        boolean bOffice = false;

	        int iCount = clsData.m_clsPhoneList.size();
	        
	        String strCallNumber = null;
	        
	        // Chooses the number for the shortcut button: a mobile number wins, a home number is
	        // used unless a mobile came first, otherwise the first number of any type. Example:
	        // work A, home B, mobile C gives A, then B, then C.
	        for(int i =0; i < iCount; i++) {
	        	PhoneData clsPhoneData = clsData.m_clsPhoneList.get(i);
	        	
	        	switch(clsPhoneData.m_iType) {
	        	case CommonDataKinds.Phone.TYPE_HOME :
	        		bHome = true;
	        		if (!bMobile)
	        			strCallNumber = clsPhoneData.m_strPhone;
	        		break;
	        	case CommonDataKinds.Phone.TYPE_WORK_MOBILE :
	        	case CommonDataKinds.Phone.TYPE_WORK_PAGER:
	        	case CommonDataKinds.Phone.TYPE_WORK:
	        		bOffice = true;
	        		break;
	        	case CommonDataKinds.Phone.TYPE_MOBILE :
	        		bMobile = true;
	        		strCallNumber = clsPhoneData.m_strPhone;
	        		break;
	        	}
	        	
	        	if (strCallNumber == null)
	        		strCallNumber = clsPhoneData.m_strPhone;
	        }
	        
	        txtName.setText(clsData.m_strName);
	        
	        imgMobile.setVisibility(bMobile ? View.VISIBLE : View.GONE);
	        imgHome.setVisibility(bHome ? View.VISIBLE : View.GONE);
	        imgOffice.setVisibility(bOffice ? View.VISIBLE : View.GONE);
	        
	        ImageButton btnWallPaper = (ImageButton)convertView.findViewById(R.id.btnWallPaper);	
	        // A fresh listener on every bind keeps a recycled row from carrying the previous
	        // contact's number.
	        btnWallPaper.setOnClickListener(new WallPaperOnClickListener(strCallNumber, clsData.m_strName));
	        // A focusable button inside a list row would keep the row from receiving item clicks.
	        btnWallPaper.setFocusable(false);
	        
			return convertView;
		}

		public int getCount() {
			return m_clsContactList.size();
		}

		public Object getItem(int position) {
			return m_clsContactList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Maps the flat position to the section adapter and its index; GetInfo may return null, and
	 * then no contact is selected.
	 */
	private ContactData GetSelectedContactData() {
		ContactData clsData = null;
		if (m_iPosition != -1) {
			if (m_clsRootAdapter != null) {
				MultiAdapter.Info clsInfo = m_clsRootAdapter.GetInfo(m_iPosition);
				if (clsInfo != null) 
					clsData = (ContactData) clsInfo.m_clsAdapter.getItem(clsInfo.m_iIndex);
			}
		}
		
		return clsData;
	}
	
	/**
	 * An empty string has no non-digit character and returns true.
	 */
	private boolean IsAllNum(String strText) {
		int iLen = strText.length();
		for(int i =0; i < iLen; i++) {
			char c = strText.charAt(i);
			if(c < '0' || c > '9')
				return false;
		}
		
		return true;
	}

    /**
     * Rebuilds m_clsContactList from the contacts provider and then replaces the list's adapter,
     * either with the placeholder or through ShowContact.
     */
    private void ReadFromDB() {
    	m_clsContactList.clear();
    	
    	String[] arrProjection = {
    			CommonDataKinds.Phone.DISPLAY_NAME,
    			CommonDataKinds.Phone.NUMBER,
    			CommonDataKinds.Phone.TYPE
    	};
    	
    	int iSearchKeyWordLen = 0;
    	String strLowerCaseSearchKeyWord = null;
    	String strNewSearchKeyWord = null;
    	boolean bSearchNum = false;
    	
    	// An all-digit keyword, including the empty text after clearing the field, matches by
    	// number; any other keyword matches names. An empty keyword makes contains("") true for
    	// every row, so all contacts are shown.
    	if(m_strSearchKeyWord != null) {
    		if(IsAllNum(m_strSearchKeyWord))
    			bSearchNum = true;
    		else {
		    	iSearchKeyWordLen = m_strSearchKeyWord.length();
		    	strLowerCaseSearchKeyWord = m_strSearchKeyWord.toLowerCase(Locale.KOREA);
		       	// Keyword and names go through the same Hangul.hangulToJaso conversion, so the
		       	// second name test compares like with like.
		       	strNewSearchKeyWord = Hangul.hangulToJaso(m_strSearchKeyWord);
    		}
    	}
    	
    	Cursor clsCursor = getActivity().getContentResolver().query(
    			CommonDataKinds.Phone.CONTENT_URI,
    			arrProjection,
    			null, 
    			null,
    			CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
    	
    	ContactData clsData = null;
    	
    	// Rows arrive sorted by display name, so every number for one name is consecutive and the
    	// loop can merge by comparing with the previous name; two separate contacts with identical
    	// names become one entry.
    	while(clsCursor.moveToNext()) {
    		String strName = clsCursor.getString(0);
    		
    		// Rows without a display name are dropped, since ShowContact needs a first character
    		// to choose a section.
    		if(strName == null || strName.length() == 0)    			
    			continue;
    		
    		String strPhone = clsCursor.getString(1);
    		    		
    		if(bSearchNum) {
        		if(strPhone.replace("+", "").replace("-", "").contains(m_strSearchKeyWord) == false)
        			continue;
    		}
    		else if(iSearchKeyWordLen > 0) {
    			boolean bAdd = false;
    			String strLowerCaseName = strName.toLowerCase(Locale.KOREA);
    			// Both sides are lower-cased with the same locale, so "kim" matches "Kim".
    			if(strLowerCaseName.indexOf(strLowerCaseSearchKeyWord) >= 0)
    				bAdd = true;
    			else {
		        	String strNewName = Hangul.hangulToJaso(strName);
		        	if(strNewName.indexOf(strNewSearchKeyWord) >= 0)
		        		bAdd = true;
    			}
        		
    			if(bAdd == false)
    				continue;
    		}
    			
	    	if(clsData == null) {
	    		clsData = new ContactData();
	    		clsData.m_strName = strName;
	    	}
	    	else if(strName.equals(clsData.m_strName) == false)	{
	    		m_clsContactList.add(clsData);
	    		
	    		clsData = new ContactData();
	    		clsData.m_strName = strName;
	    	}
	    	
	    	PhoneData clsPhoneData = new PhoneData();
	    	clsPhoneData.m_strPhone = strPhone.replace("+", "").replace("-", "");
	    	clsPhoneData.m_iType = clsCursor.getInt(2);
	    	
	    	clsData.m_clsPhoneList.add(clsPhoneData);
	    	
	    	if(clsData.m_strCountry == null) {
	    		PhoneNumber clsPhoneNumber = PhoneNumber.GetPhoneNumber(clsPhoneData.m_strPhone);
	    		if(clsPhoneNumber != null)
	    			clsData.m_strCountry = clsPhoneNumber.m_strCountry;
	    	}
	    }
    	
    	clsCursor.close();
    	
    	// The last contact is still pending when the cursor runs out and is added here.
    	if(clsData != null)
        	m_clsContactList.add(clsData);
    	
    	if(m_clsContactList.size() == 0)	{
    		ArrayAdapter clsAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, 
    					new String[] { getResources().getString(R.string.no_data_phone_contact) });
            
    		// the placeholder row is not a contact
    		m_clsRootAdapter = null;
    		// The side index also gets a null adapter, so it does not point at the placeholder
    		// list.
    		m_clsListView.setAdapter(clsAdapter);
    	    m_clsIndex.SetMultiAdapter(null, m_clsListView);
    	}
    	else
    		ShowContact();
    }
    
    void ShowContact() {
    	int iCount = m_clsContactList.size();

        // Adjacent pairs bound 14 half-open syllable ranges, each mapped to the consonant at the
        // same index in arrKoIndex; e.g. '김' lies in ['가','나') and goes to 'ㄱ'. '힣' itself falls
        // outside every range.
        char[] arrKoSep = {  // 가나다라마바사아자차카타파하힣
       			'가', '나', '다', '라', '마', '바', '사', '아', '자', '차', 
       			'카', '타', '파', '하', '힣'
       	   };
           
        char[] arrKoIndex = {  // ㄱㄴㄷㄹㅁㅂㅅㅇㅈㅊㅋㅌㅍㅎ
       			'ㄱ', 'ㄴ', 'ㄷ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅅ', 'ㅇ', 'ㅈ', 'ㅊ', 
       			'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
       	   };
        
        int iKoIndexCount = arrKoIndex.length;
           
       char[] arrEnSep = {  // abcdefghijklmnopqrstuvwxyz
      			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
      			'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 
      			'u', 'v', 'w', 'x', 'y', 'z'
    	   };
          
       char[] arrEnIndex = { // ABCDEFGHIJKLMNOPQRSTUVWXYZ
    		   		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
    		   		'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 
    		   		'U', 'V', 'W', 'X', 'Y', 'Z' 
    	   };
       
       int iEnIndexCount = arrEnIndex.length;
       
       // 14 Korean plus 26 Latin gives 40 bucket adapters, Korean first.
       int iAdapterCount = iKoIndexCount + iEnIndexCount;
       ContactAdapter[] clsAdapter = new ContactAdapter[iAdapterCount];
       
       for(int i = 0; i < iAdapterCount; i++)
    	   clsAdapter[i] = new ContactAdapter(getActivity());
       
       for(int i = 0; i < iCount; i++) {
    	   ContactData clsData = m_clsContactList.get(i);
    	   
    	   char c = clsData.m_strName.charAt(0);
    	   
    	   boolean bFound = false;
    	   
    	   int iIndex;
    	   for(iIndex = 0; iIndex < iKoIndexCount; iIndex++) {
    		   if(c >= arrKoSep[iIndex] && c < arrKoSep[iIndex + 1]) {
    			   clsAdapter[iIndex].Add(clsData);
   	        		bFound = true;
   	        		break;
   	        	}
    	   }
    	   
    	   if(bFound == false) {
	       	   for(iIndex = 0; iIndex < iEnIndexCount; iIndex++) {
	       		   // Lower and upper case of a letter share one bucket.
	       		   if (c == arrEnSep[iIndex] || c == arrEnIndex[iIndex]) {
		       			clsAdapter[iKoIndexCount + iIndex].Add(clsData);
		       			bFound = true;
		       			break;
	       		   }
	       	   }
	       	   
	       	   // Names starting with a digit, symbol, '힣' or any other character go into the last
	       	   // bucket, the 'Z' section; e.g. "119 Center" is listed under Z.
	       	   if (bFound == false)
	       		   clsAdapter[iKoIndexCount + iEnIndexCount - 1].Add(clsData);
    	   }
       }

	   m_clsRootAdapter = new MultiAdapter(getActivity());
	   
	   // Only non-empty buckets become sections, Korean before Latin, so the section order matches
	   // the bucket order.
	   for(int i = 0; i < iKoIndexCount; i++) {
		   if (clsAdapter[i].getCount() > 0) {
			   String strSection = String.format("%c", arrKoIndex[i]);
			   m_clsRootAdapter.addSection(strSection, clsAdapter[i]);
		   }
	   }

	   for(int i = 0; i < iEnIndexCount; i++) {
		   if(clsAdapter[iKoIndexCount + i].getCount() > 0) {
			   String strSection = String.format("%c", arrEnIndex[i]);
			   m_clsRootAdapter.addSection(strSection, clsAdapter[iKoIndexCount + i]);
		   }
	   }
	   
       m_clsListView.setAdapter(m_clsRootAdapter);
       // The index bar gets the same adapter so its letters line up with the list's sections.
       m_clsIndex.SetMultiAdapter(m_clsRootAdapter, m_clsListView);
    }
    
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke requeries the whole contacts provider.
		m_strSearchKeyWord = s.toString();
		ReadFromDB();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnAdd) {
			// Opens the system insert-contact screen with empty name and phone; the new contact
			// shows up through the ReadFromDB call in onResume.
			Intent clsIntent = new Intent(Intent.ACTION_INSERT);
			clsIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			clsIntent.putExtra(ContactsContract.Intents.Insert.NAME, "");
			clsIntent.putExtra(ContactsContract.Intents.Insert.PHONE, "");
			startActivity(clsIntent);
		}		
	}
	
	/**
	 * Replaces any existing items with one entry whose clicks come back to onMenuItemClick.
	 */
	public boolean PrepareOptionsMenu(Menu menu) {
		menu.clear();
		
		menu.add(getResources().getString(R.string.menu_contact))
				.setOnMenuItemClickListener(this)
				.setIcon(R.drawable.menu_list);		
		
		return true;
	}
	
    public boolean onMenuItemClick(MenuItem item) {
	    Resources r = getResources();
	    String strTitle = item.getTitle().toString();

        // Items are told apart by their title text, as no item id is set.
        if (strTitle.equals(r.getString(R.string.menu_contact))) {
        	Intent clsIntent = new Intent(getActivity(), TabContactList.class);
			startActivity(clsIntent);
        }
        
        return true;
    }

	/**
	 * Bound per row with that row's chosen number and name; a click hands them to
	 * PopupDial.AddShortCut along with the activity saved in onCreateView.
	 */
	class WallPaperOnClickListener implements OnClickListener {
		String m_strPhoneNumber;
		String m_strName;
		
		WallPaperOnClickListener(String strPhoneNumber, String strName) {
			m_strPhoneNumber = strPhoneNumber;
			m_strName = strName;
		}

		@Override
		public void onClick(View v) {
			PopupDial.AddShortCut(m_clsContext, m_strPhoneNumber, m_strName);
		}
		
	}
}
//-----------------------------------------------------------------------------
