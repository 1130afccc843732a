/*
 * Lets the user pick a country from a searchable, sectioned list and returns the choice to the
 * calling activity. onCreate chooses a source list from the Type extra, and GetCountryList turns
 * each entry into a CountryData from package string and drawable resources. The results are sorted
 * by name into m_arrDataAll. ShowCountry groups whatever m_arrData holds into MultiAdapter
 * sections by device language, and onTextChanged narrows m_arrData before calling ShowCountry
 * again. A tapped row finishes the activity with RESULT_OK and the CountryCode and Country extras.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.http.CountryList;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public class DlgCountryList extends Activity implements AdapterView.OnItemClickListener, TextWatcher
{
	/**
	 * Key of the intent extra that selects the source list; onCreate compares its value with
	 * CONTACT, PAY_CALL and CALL_REQUEST.
	 */
	public static final String TYPE = "Type";
	public static final String PAY_CALL = "PayCall";
	/**
	 * Result extra keys: COUNTRY_CODE carries the code_ string resource of the chosen row and
	 * COUNTRY its country key.
	 */
	public static final String COUNTRY_CODE = "CountryCode";
	public static final String COUNTRY = "Country";
	public static final String CALL_REQUEST = "CallRequest";
	public static final String CONTACT = "Contact";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlgcountrylist);
        setTitle(R.string.select_country);
        
        // Read before the extras are examined, because the Contact, PayCall and CallRequest
        // branches choose their list from it; the fallback list below forces it to false.
        m_bMyCountryKr = Setup.IsMyCountryKr();
        
        m_txtSearch 	= (EditText)findViewById(R.id.txtSearch);
        m_txtSearch.addTextChangedListener(this);
        m_txtSearch.setHint(R.string.search_country);
        
		m_clsListView 	= (ListView)findViewById(R.id.clsList);

		m_clsListView.setOnItemClickListener(this);
		
		m_clsIndex = (ListViewIndex)findViewById(R.id.clsIndex);

		
		Intent clsIntent = getIntent();		
		Bundle extras = clsIntent.getExtras();
		if(extras != null)
		{
			String strType = (String)extras.get(TYPE);
			
			if(strType != null)
			{
				if(strType.equals(CONTACT))
				{
					// Takes the vector held by Setup itself; the branch below copies it before
					// appending, so the added entry does not change the shared list.
					m_clsCountryList = Setup.m_clsPayCountryList.m_clsList;
					
					if(m_bMyCountryKr == false)
					{
						Vector<CountryList.Detail> clsList = new Vector<CountryList.Detail>();
						
						int iCount = m_clsCountryList.size();
						
						for(int i=0;i<iCount;i++)
							clsList.add(m_clsCountryList.get(i));
						
						m_clsCountryList = clsList;
						
						// The added "kr" entry has both call flags set, so ShowCountry puts it in
						// the top section.
						CountryList.Detail clsDetail = new CountryList.Detail();
						
						clsDetail.m_bFixCall    = true;
						clsDetail.m_bMobileCall = true;
						clsDetail.m_strCallQuality = "3";
						clsDetail.m_strCountry  = "kr";
						
						m_clsCountryList.add(clsDetail);
					}
				}
				else if(strType.equals(PAY_CALL) || strType.equals(CALL_REQUEST))
				{
					if(m_bMyCountryKr)
					{
						m_clsCountryList = Setup.m_clsPayCountryList.m_clsList;						
					}
					else
					{
						// In this case the list holds only that single entry.
						m_clsCountryList = new Vector<CountryList.Detail>();
						
						CountryList.Detail clsDetail = new CountryList.Detail();
						
						clsDetail.m_bFixCall    = true;
						clsDetail.m_bMobileCall = true;
						clsDetail.m_strCallQuality = "3";
						clsDetail.m_strCountry  = "kr";
						
						m_clsCountryList.add(clsDetail);
					}
				}
			}
		}
		
		// Reached with no extras, no Type, an unrecognised Type, or a null list from Setup; every
		// key in R.array.country_array is then listed with only its country key set.
		if(m_clsCountryList == null)
		{
			m_clsCountryList = new Vector<CountryList.Detail>();
			
			String[] arrCountry = this.getResources().getStringArray(R.array.country_array);
			
			int iCount = arrCountry.length;
			
			for(int i=0;i<iCount;i++)
			{
				CountryList.Detail clsDetail = new CountryList.Detail();
				clsDetail.m_strCountry = arrCountry[i];
				m_clsCountryList.add(clsDetail);
			}
			
			// Turns off the per-row mobile and fixed-line icons in CountryAdapter.getView.
			m_bMyCountryKr = false;
		}

		// Entries without a code_ resource are dropped, so m_arrDataAll can be shorter than
		// m_clsCountryList.
		Vector<CountryData> arrCountryList = GetCountryList();
		m_arrDataAll = new CountryData[arrCountryList.size()];
		
		int iCount = m_arrDataAll.length;
		
		for(int i=0;i<iCount;i++)
			m_arrDataAll[i] = arrCountryList.get(i);
		
		// Orders by CountryData.compareTo, that is by localized name; every section later keeps
		// this order because ShowCountry adds rows in array order.
		Arrays.sort(m_arrDataAll);
		
		// m_arrData starts as the very same array; search replaces it with a filtered copy, and an
		// empty query points it back here.
		m_arrData = m_arrDataAll;
		
		ShowCountry();
	}
    
    /**
     * Looks up resources by composed name in Setup.m_strPackage: code_<country> is required,
     * country_<country> falls back to an empty name, and nf_<country> gives the flag drawable or 0
     * when missing. For example an entry "kr" appears only if a string named code_kr exists. The
     * time zone comes from CountryInfoMap and stays empty when Select returns null.
     */
    Vector<CountryData> GetCountryList()
    {
    	int iCount = m_clsCountryList.size();
    	Resources r = this.getResources();
    	Vector<CountryData> arrCountryList = new Vector<CountryData>(); 
    	
    	for(int i=0;i<iCount;i++)
    	{
    		CountryList.Detail clsDetail = m_clsCountryList.get(i);
    		int iId = r.getIdentifier("code_" + clsDetail.m_strCountry, "string", Setup.m_strPackage);
    		
    		if(iId != 0)
    		{
	    		CountryData clsCountryData = new CountryData();
	    		
	    		String strCode = r.getString(iId);
	    		
	    		String strName;
	    		
	    		iId = r.getIdentifier("country_" + clsDetail.m_strCountry, "string", Setup.m_strPackage);
	    		
	    		if(iId == 0)
	    			strName = "";
	    		else
	    			strName = r.getString(iId);
	    			    		
				clsCountryData.m_strName 		  =	strName;				
				clsCountryData.m_strCountry  	  = clsDetail.m_strCountry;
				clsCountryData.m_iNationalFlagId  = r.getIdentifier("nf_" + clsDetail.m_strCountry, "drawable", Setup.m_strPackage);
				clsCountryData.m_strCountryCode	  = strCode;
				clsCountryData.m_bMobile 		  = clsDetail.m_bMobileCall;
				clsCountryData.m_bFix 		  	  = clsDetail.m_bFixCall;
				
				CountryInfoMap.CountryInfo clsInfo = CountryInfoMap.Select(clsCountryData.m_strCountry);
				
				if(clsInfo != null)
					clsCountryData.m_strTimeZone = clsInfo.m_strTimeZone;
				
				arrCountryList.add(clsCountryData);
    		}
    	}
    	
    	return arrCountryList;
    }
    
    /**
     * Rebuilds every adapter from m_arrData on each call. Rows with both fixed and mobile flags go
     * to a top section; the rest are split by locale language into consonant ranges for "ko",
     * letters for "en", or one flat section with the side index hidden.
     */
    void ShowCountry()
    {
        int iCount = m_arrData.length;
        
		CountryAdapter clsTopAdapter = new CountryAdapter(this);

		int i;
		
		for(i=0;i<iCount;i++)
		{
			if(m_arrData[i].m_bFix && m_arrData[i].m_bMobile)
				clsTopAdapter.Add(m_arrData[i]);
		}			

        // Uses the language of the resources' locale, not the search text, so grouping stays the
        // same while filtering.
        String strCountry = this.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        
		if(strCountry.equals("ko"))
		{
	    	// arrSep holds the first syllable of each range and arrIndex the matching section
	    	// label; both arrays must stay the same length and in step.
	    	char[] arrSep   = {'가','나','다','라','마','바','사','아','자','차','카','타','파','하'};
	    	char[] arrIndex = {'ㄱ','ㄴ','ㄷ','ㄹ','ㅁ','ㅂ','ㅅ','ㅇ','ㅈ','ㅊ','ㅋ','ㅌ','ㅍ','ㅎ'};	    	
	    	int iIndexCount = arrIndex.length;
	    	CountryAdapter[] clsAdapter = new CountryAdapter[iIndexCount];
	    	
	    	for(i=0;i<iIndexCount;i++)
	    		clsAdapter[i] = new CountryAdapter(this);
			
			for(i=0;i<iCount;i++)
			{
				if(m_arrData[i].m_bFix && m_arrData[i].m_bMobile)
					continue;
				
				// An empty name yields character 0, which lies below every range.
				char c = m_arrData[i].m_strName.length() > 0 ? m_arrData[i].m_strName.charAt(0) : 0;
				boolean bFound = false;
				
				// Only iIndexCount-1 ranges are tested, each from one arrSep syllable up to but
				// excluding the next; a name starting before the first syllable or at or after the
				// last one falls through to the last section.
				for(int iIndex=0;iIndex<iIndexCount-1;iIndex++)
				{
					if(c >= arrSep[iIndex] && c < arrSep[iIndex+1])
					{
						clsAdapter[iIndex].Add(m_arrData[i]);
						bFound = true;
						break;
					}
				}
				
				if(bFound == false)
					clsAdapter[iIndexCount-1].Add(m_arrData[i]);
			}
			
			m_clsRootAdapter = new MultiAdapter(this);
			
			// Empty adapters are skipped so only sections that have rows appear.
			if(clsTopAdapter.getCount() > 0)
				m_clsRootAdapter.addSection("유/무선 무료국가", clsTopAdapter);
				
			for(i=0;i<iIndexCount;i++)
			{
				if(clsAdapter[i].getCount() > 0)
				{
					String strSection = String.format("%c", arrIndex[i]); 
					m_clsRootAdapter.addSection(strSection, clsAdapter[i]);
				}
			}
			
			m_clsListView.setAdapter(m_clsRootAdapter);
			// Gives the side index the same section adapter and list view; onTouchEvent forwards
			// touches to it.
			m_clsIndex.SetMultiAdapter(m_clsRootAdapter, m_clsListView);
		}
		else if(strCountry.equals("en"))
		{
	    	char[] arrSep   = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};
	    	char[] arrIndex = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};	    	
	    	int iIndexCount = arrIndex.length;
	    	CountryAdapter[] clsAdapter = new CountryAdapter[iIndexCount];
	    	
	    	for(i=0;i<iIndexCount;i++)
	    		clsAdapter[i] = new CountryAdapter(this);
			
			for(i=0;i<iCount;i++)
			{
				if(m_arrData[i].m_bFix && m_arrData[i].m_bMobile)
					continue;
				
				char c = m_arrData[i].m_strName.length() > 0 ? m_arrData[i].m_strName.charAt(0) : 0;
				boolean bFound = false;
				
				// Matches the first character against either case of each letter, so "france" and
				// "France" both go to F; a name starting with a digit or accented letter is filed
				// under the last section, Z.
				for(int iIndex=0;iIndex<iIndexCount;iIndex++)
				{
					if(c == arrSep[iIndex] || c == arrIndex[iIndex])
					{
						clsAdapter[iIndex].Add(m_arrData[i]);
						bFound = true;
						break;
					}
				}
				
				if(bFound == false)
					clsAdapter[iIndexCount-1].Add(m_arrData[i]);
			}
			
			m_clsRootAdapter = new MultiAdapter(this);
			
			if(clsTopAdapter.getCount() > 0)
				m_clsRootAdapter.addSection("Fix/Mobile Free Country", clsTopAdapter);
				
			for(i=0;i<iIndexCount;i++)
			{
				if(clsAdapter[i].getCount() > 0)
				{
					String strSection = String.format("%c", arrIndex[i]); 
					m_clsRootAdapter.addSection(strSection, clsAdapter[i]);
				}
			}
			
			m_clsListView.setAdapter(m_clsRootAdapter);
			m_clsIndex.SetMultiAdapter(m_clsRootAdapter, m_clsListView);
		}
		else
		{
			// Other languages get no letter grouping: non-free rows go, in sorted order, into one
			// section that is added even when empty.
			m_clsRootAdapter = new MultiAdapter(this);
			
			if(clsTopAdapter.getCount() > 0)
				m_clsRootAdapter.addSection("Fix/Mobile Free Country", clsTopAdapter);
			
			CountryAdapter clsAdapter = new CountryAdapter(this);
			
			for(i=0;i<iCount;i++)
			{
				if(m_arrData[i].m_bFix && m_arrData[i].m_bMobile)
					continue;
				
				clsAdapter.Add(m_arrData[i]);
			}
			
			m_clsRootAdapter.addSection("Fix Free Country", clsAdapter);
			
			m_clsListView.setAdapter(m_clsRootAdapter);
			// With no letter sections to jump to, the side index is hidden.
			m_clsIndex.setVisibility(View.GONE);			
		}
    }
    
    /**
     * Maps the flat list position through MultiAdapter.GetInfo to a section adapter and its index;
     * when GetInfo returns null, clsData stays null and the tap is ignored.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View clsView, int position, long id)
    {		
    	CountryData clsData = null;
    	
    	if(m_clsRootAdapter != null)
    	{
    		MultiAdapter.Info clsInfo = m_clsRootAdapter.GetInfo(position);
    		
    		if(clsInfo != null)
    			clsData = (CountryData)clsInfo.m_clsAdapter.getItem(clsInfo.m_iIndex);
    	}    	
    	else
    	{
    		clsData = (CountryData)m_clsCountryAdapter.getItem(position);
    	}
    	
		if(clsData != null)
		{
			Intent clsIntent = new Intent();
			
			clsIntent.putExtra(COUNTRY_CODE, clsData.m_strCountryCode);
			clsIntent.putExtra(COUNTRY, clsData.m_strCountry);
			
			// Hands both extras back to the caller's onActivityResult and closes the picker.
			setResult(RESULT_OK, clsIntent);
			
			finish();
		}
	}
    
    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Filters the sorted m_arrDataAll by substring: first a case-insensitive match on the name,
     * else a match of the name's Hangul.hangulToJaso form against the query's, so matches keep
     * their sorted order. An empty query restores the full list.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    	m_strSearchKeyWord = s.toString();
    	
    	if(m_strSearchKeyWord.length() > 0)
        {
        	String strLowerCaseSearchKeyWord = m_strSearchKeyWord.toLowerCase();
        	// The raw query is converted here, while the name side is lowercased before
        	// conversion.
        	String strNewSearchKeyWord = Hangul.hangulToJaso(m_strSearchKeyWord);    	  
        	int iCount = m_arrDataAll.length;
        	Vector<CountryData> clsList = new Vector<CountryData>();
        	
        	for(int i=0;i<iCount;i++)
        	{
        		String strLowerCaseName = m_arrDataAll[i].m_strName.toLowerCase();
        		
        		if(strLowerCaseName.indexOf(strLowerCaseSearchKeyWord) >= 0)
        		{
	            	clsList.add(m_arrDataAll[i]);
        		}
        		else
        		{
        			String strNewName = Hangul.hangulToJaso(strLowerCaseName);

	            	if(strNewName.indexOf(strNewSearchKeyWord) >= 0)
	            	{
	            		clsList.add(m_arrDataAll[i]);	            		
	            	}
        		}
        	}        	

        	iCount = clsList.size();

        	// With no matches a one-line placeholder adapter replaces the list, the index gets a
        	// null adapter, and m_arrData is left as it was.
        	if(iCount == 0)
        	{
        		ArrayAdapter<String> clsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{getResources().getString(R.string.no_data_country)});
        		m_clsListView.setAdapter(clsAdapter);
        		m_clsIndex.SetMultiAdapter(null, m_clsListView);
	        }
        	else
        	{
        		// Copies matches into a fresh array so m_arrDataAll stays the full sorted set for
        		// the next keystroke.
        		m_arrData = new CountryData[iCount];
        		
        		for(int i=0;i<iCount;i++)
        			m_arrData[i] = clsList.get(i);
        		
        		ShowCountry();	        		
        	}
        }
        else
        {
        	m_arrData = m_arrDataAll;
    		ShowCountry();	        		
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches reaching the activity go to the side index first; only events it does not
        // consume fall back to default handling.
        if (m_clsIndex.onTouchEvent(event))
             return true;
        
        return super.onTouchEvent(event);
    }
    
    String m_strSearchKeyWord = null;
    Vector<CountryList.Detail> m_clsCountryList = null;
    
    /**
     * One displayable row; compareTo orders by name alone using String.compareTo, so two countries
     * with the same name compare equal. GetCountryList never leaves m_strName null.
     */
    class CountryData implements Comparable<CountryData>
	{
    	String m_strCountryCode;
    	String m_strName;
    	String m_strCountry;
    	int    m_iNationalFlagId;    	
    	boolean m_bFix;
    	boolean m_bMobile;
    	/**
    	 * Empty means no time zone, and getView then shows no clock.
    	 */
    	String m_strTimeZone = "";
		
		@Override
		public int compareTo(CountryData another)
		{
			return m_strName.compareTo(another.m_strName);
		}
	}
    
    /**
     * List adapter over the rows added with Add, in insertion order; an item's id is its position.
     */
    class CountryAdapter extends BaseAdapter
	{
		Vector<CountryData> m_clsList = new Vector<CountryData>();
		Context m_clsContext;
		
		CountryAdapter(Context clsContext)
		{
			m_clsContext = clsContext;
		}
		
		public void Add(CountryData clsData)
		{
			m_clsList.add(clsData);
		}

		@Override
		public int getCount()
		{
			return m_clsList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_clsList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row view when one is given; the flag and text fields below are set
			// on every call so a recycled row does not keep the previous country's values.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(m_clsContext).inflate(R.layout.countrylist, parent, false);
			}
			
			CountryData clsData = m_clsList.get(position);

			ImageView imgFlag = (ImageView)convertView.findViewById(R.id.imgNationalFlag);
			
			if(clsData.m_iNationalFlagId != 0)
				imgFlag.setBackgroundResource(clsData.m_iNationalFlagId);
			else
				imgFlag.setBackgroundColor(Color.WHITE);
			
			TextView txtName = (TextView)convertView.findViewById(R.id.txtCountry);
			
			String strName = clsData.m_strName + " (" + clsData.m_strCountryCode + ")";			
			txtName.setText(strName);

    		ImageView imgMobile = (ImageView)convertView.findViewById(R.id.imgMobile);
    		ImageView imgFix    = (ImageView)convertView.findViewById(R.id.imgFix);

    		// When icons are shown, each flag picks either the free drawable or its _pay variant.
    		if(m_bMyCountryKr == false)
    		{
        		imgMobile.setVisibility(View.INVISIBLE);
        		imgFix.setVisibility(View.INVISIBLE);
    		}
    		else
    		{    		
	    		if(clsData.m_bMobile)
	    			imgMobile.setBackgroundResource(R.drawable.cl_mobile);
	    		else
	    			imgMobile.setBackgroundResource(R.drawable.cl_mobile_pay);

	    		if(clsData.m_bFix)
	    			imgFix.setBackgroundResource(R.drawable.cl_fix);
	    		else
	    			imgFix.setBackgroundResource(R.drawable.cl_fix_pay);
    		}

    		if(clsData.m_strTimeZone.length() > 0)
    		{
    			TextView txtTime = (TextView)convertView.findViewById(R.id.txtTime);
	    		// The calendar is built at bind time, so the displayed local time is the moment
	    		// the row was last drawn.
	    		GregorianCalendar clsCalendar = new GregorianCalendar(TimeZone.getTimeZone(clsData.m_strTimeZone));
	    		
	    		int iHour = clsCalendar.get(Calendar.HOUR_OF_DAY);
	    		
	    		String strAmPm = "AM";
	    		
	    		// Converts to a 12-hour clock; for example, 15:05 shows as "PM 03:05" and 12:05 as
	    		// "PM 12:05".
	    		if(iHour >= 12)
	    		{
	    			strAmPm = "PM";
	    			if(iHour > 12)
	    				iHour %= 12; 
	    		}
	    		
	    		// Calendar.MONTH is zero-based, hence the +1 so months print as 01 to 12.
	    		String strText = String.format("%04d-%02d-%02d, %s %02d:%02d", 
	    									   clsCalendar.get(Calendar.YEAR),
	    									   clsCalendar.get(Calendar.MONTH)+1, 	    									   
	    									   clsCalendar.get(Calendar.DAY_OF_MONTH),
	    									   strAmPm,
	    									   iHour,	    									   
	    									   clsCalendar.get(Calendar.MINUTE));
	    		
	    		txtTime.setText(strText);
    		}
    		else
    			((TextView)convertView.findViewById(R.id.txtTime)).setText("");
    		
			return convertView;
		}
	}
    
    EditText m_txtSearch;    
    ListView m_clsListView;
    MultiAdapter m_clsRootAdapter;
    CountryAdapter m_clsCountryAdapter;
    /**
     * m_arrDataAll is the full sorted set built once in onCreate; m_arrData is what ShowCountry
     * displays, either that same array or a filtered copy.
     */
    CountryData[] m_arrDataAll; 
    CountryData[] m_arrData; 
    boolean m_bFree = false;
    /**
     * Overwritten in onCreate from Setup and cleared for the fallback list; getView reads it to
     * decide whether call-type icons appear.
     */
    boolean m_bMyCountryKr = true;
    private ListViewIndex m_clsIndex;
}
