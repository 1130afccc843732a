/*
 * Shows the CONTACT table of the app's SQLite database as a list split into Hangul-initial and A
 * to Z sections, with a search box, a side index and add, call, edit and delete actions. onResume
 * and every keystroke in the search box call ReadFromDB, which reloads all rows sorted by name and
 * keeps those matching the keyword. It hands them to ShowContact, which spreads them over one
 * ContactAdapter per section and joins the non-empty ones in a MultiAdapter. A tap or long press
 * stores the row position in m_iPosition and opens a context menu, and onCreateContextMenu caches
 * that contact's three numbers. onContextItemSelected, the delete dialog and onActivityResult all
 * find the contact again through GetSelectedContactData, and the results of DlgContactDetail are
 * written to the table in onActivityResult before the list is reloaded.
 */
package com.bridelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import java.util.Locale;
import java.util.Vector;

/**
 * The activity is its own listener for list taps, long presses, search text changes and the add
 * button, and each of those is wired to it in onCreate.
 */
public class TabContactList extends Activity implements
  AdapterView.OnItemClickListener,
  AdapterView.OnItemLongClickListener,
  TextWatcher,
  View.OnClickListener
{
  /**
   * 전화번호 정보를 저장한 클래스
   */
  class ContactData
  {
    /**
     * ID
     */
    public int m_iId;

    /**
     * 이름
     */
    public String m_strName;

    /**
     * 메모
     */
    public String m_strMemo;

    /**
     * 국가
     */
    public String m_strCountry;

    /**
     * 국기 이미지 아이디
     */
    public int m_iFlagId;
  }


  /**
   * 전화번호 데이터 아댑터
   */
  class ContactAdapter extends BaseAdapter
  {
    /**
     * 전화번호 정보 배열
     */
    Vector <ContactData> m_clsContactList;

    /**
     * 부모 액티비티
     */
    Context                                     m_clsContext;


    /**
     * 생성자: 데이타 초기화
     *
     * @param clsContactList 전화번호 정보 배열
     * @param clsContext     부모 액티비티 클래스
     */
    ContactAdapter(Vector <ContactData> clsContactList, Context clsContext)
    {
      m_clsContactList = clsContactList;
      m_clsContext     = clsContext;
    }


    /**
     * 생성자
     *
     * @param clsContext 부모 액티비티 클래스
     */
    ContactAdapter(Context clsContext)
    {
      // Each section adapter built in ShowContact starts from this empty vector and is filled only
      // through Add.
      m_clsContactList = new Vector <ContactData> ();
      m_clsContext     = clsContext;
    }


    /**
     * 데이터를 추가한다.
     *
     * @param clsData 추가할 데이터
     */
    void Add(ContactData clsData)
    {
      // Appends in call order; ShowContact feeds rows already sorted by name, so each section
      // keeps name order.
      m_clsContactList.add(clsData);
    }


    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
      return m_clsContactList.size();
    }


    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position)
    {
      return m_clsContactList.get(position);
    }


    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position)
    {
      // The row position doubles as the item id; the database id stays inside ContactData, and
      // positions are mapped back to contacts through GetSelectedContactData.
      return position;
    }


    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A new contactlist row is inflated only when there is no recycled view; a recycled row
      // keeps its old name and flag until both are overwritten below.
      if(convertView == null)
        convertView = LayoutInflater.from(m_clsContext).
          inflate(R.layout.contactlist, parent, false);

      ContactData clsData = m_clsContactList.get(position);

      TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
      txtName.setText(clsData.m_strName);

      // getIdentifier returns 0 when no "nf_<country>" drawable exists. Then the image of a
      // recycled row is cleared.
      if(clsData.m_iFlagId != 0)
      {
        ImageView imgFlag = (ImageView) convertView.findViewById(R.id.imgNationalFlag);
        imgFlag.setImageResource(clsData.m_iFlagId);
      }
      else
        ((ImageView) convertView.findViewById(R.id.imgNationalFlag)).setImageResource(0);

      return convertView;
    }
  }// class ContactAdapter


  /**
   * 주소록 리스트 출력을 위한 데이터 아댑터
   */
  ContactAdapter              m_clsContactAdapter;

  /**
   * 주소록 리스트 데이터 아댑터들을 저장한 배열
   */
  MultiAdapter m_clsRootAdapter;

  /**
   * 데이터 베이스 핼퍼 클래스
   */
  DbHelper    m_clsDBHelper;

  /**
   * 선택한 콘텍스트 메뉴의 위치
   */
  int         m_iPosition        = -1;

  /**
   * 선택한 콘텍스트 메뉴의 위치의 휴대폰 번호
   */
  String      m_strHandPhone     = "";

  /**
   * 선택한 콘텍스트 메뉴의 위치의 집 전화 번호
   */
  String      m_strHome     = "";

  /**
   * 선택한 콘텍스트 메뉴의 위치의 사무실 전화 번호
   */
  String      m_strOffice     = "";

  /**
   * 전화번호 데이타 배열
   */
  Vector <ContactData> m_clsContactList = new Vector <ContactData> ();

  /**
   * 전화번호 리스트 검색을 위한 키워드 에디트
   */
  EditText             m_txtSearch;

  /**
   * 전화번호 리스트 컨트롤
   */
  ListView             m_clsListView;

  /**
   * 리스트 검색을 위한 검색어
   */
  String               m_strSearchKeyWord   = null;

  /**
   * 리스트 검색을 위한 검색어를 저장할 키워드
   */
  static final String  SEARCH_NAME          = "SearchName";
  /**
   * Bundle key under which onSaveInstanceState stores m_iPosition, next to SEARCH_NAME for the
   * keyword.
   */
  static final String  POSITION             = "Position";

  /**
   * 알파벳/한글 인덱스
   */
  private ListViewIndex m_clsIndex;


  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dlgcontactlist);

    m_txtSearch = (EditText) findViewById(R.id.txtSearch);
    // Every edit of the search box reaches onTextChanged, which reloads and refilters the whole
    // list.
    m_txtSearch.addTextChangedListener(this);
    m_txtSearch.setHint(R.string.search_contact);

    m_clsListView = (ListView) findViewById(R.id.clsList);
    m_clsListView.setOnItemClickListener(this);
    m_clsListView.setOnItemLongClickListener(this);

    // The side index is handed each new MultiAdapter by ReadFromDB and ShowContact, and gets the
    // first look at activity touches in onTouchEvent.
    m_clsIndex = (ListViewIndex)findViewById(R.id.clsIndex);

    findViewById(R.id.btnAdd).setOnClickListener(this);

    // The restored keyword is set before onResume runs ReadFromDB, so the first load is already
    // filtered. The restored position keeps the row that opened the detail dialog.
    if(savedInstanceState != null)
    {
      m_strSearchKeyWord =
        savedInstanceState.getString(SEARCH_NAME);
      m_iPosition = savedInstanceState.getInt(POSITION, -1);
    }

    // Opened here and closed in onDestroy; each query below opens and closes its own database from
    // this helper.
    m_clsDBHelper = new DbHelper(getApplicationContext());

    // Registering the list lets showContextMenu in onItemClick open the menu built by
    // onCreateContextMenu.
    registerForContextMenu(m_clsListView);
  }


  /*
   * (non-Javadoc)
   * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
   */
  @Override
  protected void onSaveInstanceState (Bundle outState)
  {
    // The keyword is saved only when one exists; without it, getString in onCreate gives null and
    // the first load is unfiltered. The position is always saved, -1 meaning nothing selected.
    if(m_strSearchKeyWord != null)
      outState.putString(SEARCH_NAME, m_strSearchKeyWord);
    outState.putInt(POSITION, m_iPosition);

    super.onSaveInstanceState(outState);
  }


  /*
   * (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume()
  {
    super.onResume();

    // Reloading on every resume makes the list pick up changes made while another activity, such
    // as DlgContactDetail, was in front.
    ReadFromDB();
  }


  /*
   * (non-Javadoc)
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    m_clsDBHelper.close();
  }


  /*
   * (non-Javadoc)
   * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.
   * widget.AdapterView, android.view.View, int, long)
   */
  @Override
  public void onItemClick(AdapterView <?> parent, View view, int position,
    long id)
  {
    // The position is stored before the menu opens because onCreateContextMenu,
    // onContextItemSelected and onActivityResult find the contact through m_iPosition, not through
    // the menu info.
    m_iPosition = position;
    m_clsListView.showContextMenu();
  }


  /*
   * (non-Javadoc)
   * @see
   * android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android
   * .widget.AdapterView, android.view.View, int, long)
   */
  @Override
  public boolean onItemLongClick(AdapterView <?> parent, View view, int position,
    long id)
  {
    // Returning true marks the long press as handled, so the list does not open a second context
    // menu besides the one onItemClick shows.
    onItemClick(parent, view, position, id);

    return true;
  }
  // onItemLongClick


  /*
   * (non-Javadoc)
   * @see
   * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
   * android.view.View, android.view.ContextMenu.ContextMenuInfo)
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
    ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    // With no contact behind m_iPosition the menu gets no items at all.
    ContactData clsData = GetSelectedContactData();

    if(clsData == null)
      return;

    Resources r = getResources();

    // Locale.KOREA fixes the formatting, so the id is written in ASCII digits whatever the device
    // locale.
    String     strId    = String.format(Locale.KOREA, "%d", clsData.m_iId);
    SQLiteDatabase clsDB = m_clsDBHelper.getReadableDatabase();
    Cursor clsCursor = clsDB.query("CONTACT",
      new String[] {"handphone",
                    "home",
                    "office"},
      "id=?", new String[] {strId}, null, null, null);

    // Only the first matching row is read; if none exists, the cached numbers are reset to empty
    // strings so no number from an earlier contact is offered.
    clsCursor.moveToFirst();

    if(!clsCursor.isAfterLast())
    {
      // The numbers are cached in fields because onContextItemSelected dials them later without
      // querying again.
      m_strHandPhone = clsCursor.getString(0);
      m_strHome      = clsCursor.getString(1);
      m_strOffice    = clsCursor.getString(2);
    }
    else
    {
      m_strHandPhone = "";
      m_strHome      = "";
      m_strOffice    = "";
    }

    clsCursor.close();
    clsDB.close();

    // Each phone item is titled as label, " : ", number, and is added only for a non-empty number;
    // onContextItemSelected recognises it by the label prefix. Example: a contact with only an
    // office number gets three items: office, update and delete.
    if(m_strHandPhone.length() > 0)
      menu.add(r.getString(R.string.handphone) + " : " + m_strHandPhone);

    if(m_strHome.length() > 0)
      menu.add(r.getString(R.string.home) + " : " + m_strHome);

    if(m_strOffice.length() > 0)
      menu.add(r.getString(R.string.office) + " : " + m_strOffice);

    // Update and delete are always present and are matched by their exact title.
    menu.add(r.getString(R.string.update));
    menu.add(r.getString(R.string.delete));

    menu.setHeaderTitle(clsData.m_strName);
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    super.onContextItemSelected(item);

    Resources r = getResources();
    // The menu items carry no ids, so the chosen action is found from the title text alone.
    String    strTitle = item.getTitle().toString();
    ContactData clsData = GetSelectedContactData();

    if(clsData == null)
      return false;

    if(strTitle.startsWith(r.getString(R.string.handphone)))
    {
      // Dials the number cached by onCreateContextMenu for this same contact, with the country
      // code added in Call.
      Call(clsData.m_strCountry, m_strHandPhone, clsData.m_strName);
    }
    else if(strTitle.startsWith(r.getString(R.string.home)))
    {
      Call(clsData.m_strCountry, m_strHome, clsData.m_strName);
    }
    else if(strTitle.startsWith(r.getString(R.string.office)))
    {
      Call(clsData.m_strCountry, m_strOffice, clsData.m_strName);
    }
    else if(strTitle.equals(r.getString(R.string.update)))
    {
      // Every field is read again from the table, since ContactData holds no phone numbers, so the
      // detail dialog opens already filled in for editing.
      String  strId    = String.format(Locale.KOREA, "%d", clsData.m_iId);
      SQLiteDatabase clsDB    = m_clsDBHelper.getReadableDatabase();
      Cursor clsCursor = clsDB.query("CONTACT",
        new String[] {"name",
                      "country",
                      "handphone",
                      "home",
                      "office",
                      "memo"},
        "id=?", new String[] {strId}, null, null, null);

      clsCursor.moveToFirst();

      // If the row no longer exists, no dialog is started and the cursor is only closed.
      if(!clsCursor.isAfterLast())
      {
        Intent clsIntent = new Intent(this, DlgContactDetail.class);

        clsIntent.putExtra(DlgContactDetail.TYPE, DlgContactDetail.UPDATE);
        clsIntent.putExtra("name", clsCursor.getString(0));
        clsIntent.putExtra("country", clsCursor.getString(1));
        clsIntent.putExtra("handphone", clsCursor.getString(2));
        clsIntent.putExtra("home", clsCursor.getString(3));
        clsIntent.putExtra("office", clsCursor.getString(4));
        clsIntent.putExtra("memo", clsCursor.getString(5));

        // Insert and update share request code CONTACT_DETAIL. onActivityResult tells them apart
        // by the "type" extra in the returned data.
        startActivityForResult(clsIntent, Code.CONTACT_DETAIL);
      }

      clsCursor.close();
      clsDB.close();
    }
    else if(strTitle.equals(r.getString(R.string.delete)))
    {
      // Deletion waits for a confirm dialog; the contact is looked up again when OK is pressed,
      // using m_iPosition as it stands at that moment.
      String strConfirm  = r.getString(R.string.confirm);
      String strQuestion = r.getString(R.string.question_delete);
      String strOk       = r.getString(R.string.ok);
      String strCancel   = r.getString(R.string.cancel);

      DialogInterface.OnClickListener clsOkClick =
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            ContactData clsData = GetSelectedContactData();

            if(clsData != null)
            {
              String         strId    = String.format(Locale.KOREA, "%d", clsData.m_iId);
              SQLiteDatabase clsDB    = m_clsDBHelper.getWritableDatabase();
              String         strWhere = "id=?";

              // Deletes by id, then reloads, which also rebuilds the sections and the side index.
              clsDB.delete("CONTACT", strWhere, new String[] {strId});
              clsDB.close();

              dialog.dismiss();

              ReadFromDB();
            }
          }
        };

      DialogInterface.OnClickListener clsCancelClick =
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        };

      new AlertDialog.Builder(this).setTitle(strConfirm)
        .setMessage(strQuestion)
        .setPositiveButton(strOk, clsOkClick)
        .setNegativeButton(strCancel, clsCancelClick).show();
    }

    // Any other title also returns true, marking the selection as handled.
    return true;
  }


  /**
   * 전화를 건다.
   *
   * @param strCountry   국가코드
   * @param strDestNum   상대방 전화번호
   * @param strName      상대방 이름
   *
   * @return 전화 걸기 성공여부
   */
  boolean Call(String strCountry, String strDestNum, String strName)
  {
    // The country code is a string resource named "code_" plus the country, looked up by name in
    // Setup.m_strPackage. Example: country "jp" looks up "code_jp"; if no such resource exists,
    // getIdentifier gives 0 and nothing is dialled.
    Resources r       = getResources();
    String    strCode = "";
    int       iId     = r.getIdentifier("code_" + strCountry, "string",
      Setup.m_strPackage);

    if(iId == 0)
      return false;

    strCode = r.getString(iId);

    // The dialled number is the code string followed by the stored number; the code is also passed
    // separately, and the result of CallUtility.Call is returned.
    return CallUtility.Call(this, strCountry, strCode + strDestNum,
      strCode, strName);
  }


  /*
   * (non-Javadoc)
   * @see android.app.Activity#onActivityResult(int, int,
   * android.content.Intent)
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // CONTACT_DETAIL is the contact detail dialog. PHONE only runs CallUtility.SaveCall,
    // whatever the result code.
    if(requestCode == Code.CONTACT_DETAIL)
    {
      if(resultCode == RESULT_OK)
      {
        // The returned extras use the same keys this class puts in for an update, plus the type
        // telling insert from update.
        Bundle   clsBundle   = data.getExtras();
        String   strType     = (String) clsBundle.get(DlgContactDetail.TYPE);
        String   strName     = (String) clsBundle.get("name");
        String   strCountry  = (String) clsBundle.get("country");
        String   strHandPhone = (String) clsBundle.get("handphone"),
                 strHome      = (String) clsBundle.get("home"),
                 strOffice    = (String) clsBundle.get("office"),
                 strMemo      = (String) clsBundle.get("memo");
        SQLiteDatabase clsDB =
          m_clsDBHelper.getWritableDatabase();
        ContentValues  clsValue = new ContentValues();

        clsValue.put("name", strName);
        clsValue.put("country", strCountry);
        clsValue.put("handphone", strHandPhone);
        clsValue.put("home", strHome);
        clsValue.put("office", strOffice);
        clsValue.put("memo", strMemo);

        // Insert adds a new row, while update rewrites the contact behind m_iPosition, the one
        // whose menu started the edit; both then reload the list.
        if(strType.equals(DlgContactDetail.INSERT))
        {
          clsDB.insert("CONTACT", null, clsValue);
          ReadFromDB();
        }
        else if(strType.equals(DlgContactDetail.UPDATE))
        {
          // The update relies on m_iPosition still pointing at the edited contact, which
          // onSaveInstanceState and onCreate carry across recreation.
          ContactData clsData = GetSelectedContactData();

          String strId = String.format(Locale.KOREA, "%d", clsData.m_iId);
          String strWhere = "id=?";

          clsDB.update("CONTACT", clsValue, strWhere,
            new String[] {strId});
          ReadFromDB();
        }

        clsDB.close();
      }
    }
    else if(requestCode == Code.PHONE)
    {
      CallUtility.SaveCall(this);
    }
  }// onActivityResult


  /**
   * 콘텍스트 메뉴에서 선택한 전화번호 데이터를 얻는다.
   *
   * @return 전화번호 데이터
   */
  private ContactData GetSelectedContactData()
  {
    ContactData clsData = null;

    // -1 is the "nothing selected" value set at start and restored when the bundle has no
    // position.
    if(m_iPosition == -1)
      return null;

    // The flat list position is mapped through the MultiAdapter to a section adapter and an index
    // inside it, and the contact is read from that section adapter. Before ShowContact has built a
    // MultiAdapter the result is null.
    if(m_clsRootAdapter != null)
    {
      MultiAdapter.Info clsInfo = m_clsRootAdapter.GetInfo(m_iPosition);

      if(clsInfo == null)
        return null;

      clsData = (ContactData)clsInfo.m_clsAdapter.getItem(clsInfo.m_iIndex);
    }

    return clsData;
  }


  /**
   * DB 로 부터 전화번호 리스트를 읽어서 출력한다.
   */
  private void ReadFromDB()
  {
    Log.d("TabContactList", "ReadFromDB");

    SQLiteDatabase clsDB    = m_clsDBHelper.getReadableDatabase();
    Resources      r        = getResources();
    ContactData    clsData;
    String         strLowerCaseName,
                   strNewName,
                   strLowerCaseSearchKeyWord = null,
                   strNewSearchKeyWord = null;
    int            iKeyWordLen = 0;

    // The list is rebuilt from scratch on each call; rows not matching the keyword are simply
    // never added.
    m_clsContactList.clear();

    // The keyword is prepared once per reload, lower-cased for the plain substring test and passed
    // through Hangul.hangulToJaso for the second test. A null or empty keyword leaves iKeyWordLen
    // at 0, so every row is kept.
    if(m_strSearchKeyWord != null)
    {
      iKeyWordLen               = m_strSearchKeyWord.length();
      strLowerCaseSearchKeyWord = m_strSearchKeyWord.toLowerCase(Locale.KOREA);
      strNewSearchKeyWord       = Hangul.hangulToJaso(m_strSearchKeyWord);
    }

    // Rows come sorted by name, which ShowContact relies on to keep each section in order.
    Cursor clsCursor = clsDB.query("CONTACT",
      new String[] {"id",
                    "name",
                    "memo",
                    "country"
             }, null, null, null, null,
      "name ASC");

    while(clsCursor.moveToNext())
    {
      clsData        = new ContactData();
      clsData.m_iId  = clsCursor.getInt(0);
      clsData.m_strName = clsCursor.getString(1);

      // String. 의 indexOf 함수는 한글 자소별로 검색이 되지 않기때문에
      // 한글과 영문을 구분해서 검색한다.
      if(iKeyWordLen > 0)
      {
        // A row is kept if the lower-cased keyword occurs in the lower-cased name; otherwise both
        // are compared after Hangul.hangulToJaso. A row failing both is skipped before its memo,
        // country and flag are read. Example: keyword "AN" matches the name "Anna" in the first
        // test.
        strLowerCaseName = clsData.m_strName.toLowerCase(Locale.KOREA);

        if(strLowerCaseName.indexOf(strLowerCaseSearchKeyWord) >= 0)
        {
          // 일반 영문 검색
        }
        else
        {
          strNewName = Hangul.hangulToJaso(clsData.m_strName);

          if(strNewName.indexOf(strNewSearchKeyWord) >= 0)
          {
            // 한글 검색

          }
          else
            continue;
        }
      }

      clsData.m_strMemo    = clsCursor.getString(2);
      clsData.m_strCountry = clsCursor.getString(3);

      // The flag is the drawable named "nf_" plus the country, or 0 when none exists, which
      // getView then shows as no image.
      clsData.m_iFlagId    = r.getIdentifier("nf_" + clsData.m_strCountry,
        "drawable", Setup.m_strPackage);

      m_clsContactList.add(clsData);
    }

    clsCursor.close();
    clsDB.close();

    // With no rows left, the list shows a single no-data line and the side index gets no adapter.
    if(m_clsContactList.size() == 0)
    {
      ArrayAdapter <String> clsAdapter = new ArrayAdapter <String> (this,
       android.R.layout.simple_list_item_1,
       new String [] {getResources().getString(R.string.no_data_contact)});

      m_clsListView.setAdapter(clsAdapter);
      m_clsIndex.SetMultiAdapter(null, m_clsListView);
    }
    else
      ShowContact();
  }


  /**
   * 전화번호 정보를 출력한다.
   */
  void ShowContact()
  {
    // Splits the filtered, sorted m_clsContactList into 40 sections, 14 Hangul and 26 Latin, keyed
    // on the first character of each name.
    int         i, iIndex, iCount = m_clsContactList.size();
    ContactData clsData;
    char        c;

    // 한글 섹션 경계 문자 : 각 초성의 첫 글자와 마지막 글자 '힣'
    char []     arrKoSep   =
      {'가', '나', '다', '라', '마', '바', '사', '아', '자', '차', '카', '타', '파', '하', '힣'},
                arrKoIndex = {'ㄱ', 'ㄴ', 'ㄷ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅅ', 'ㅇ', 'ㅈ', 'ㅊ', 'ㅋ',
      'ㅌ', 'ㅍ', 'ㅎ'};

    // 한글 인덱스 개수
    int                   iKoIndexCount = arrKoIndex.length;

    // 영문 인덱스 :  영어가 들어가는 섹션
    char []               arrEnSep   =
      {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
       'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'},
                          arrEnIndex = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
                            'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
                            'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    // 영문 알파벳은 대문자만 한다.
    // 영문 인덱스 개수
    int               iEnIndexCount = arrEnIndex.length;
    // 한글과 영문을 합한 섹션개수
    int               iAdapterCount = iKoIndexCount + iEnIndexCount;
    // Entry i holds section i: 0 to 13 follow arrKoIndex, 14 to 39 follow arrEnIndex.
    ContactAdapter [] clsAdapter    = new ContactAdapter [iAdapterCount];

    for(i = 0; i < iAdapterCount; i++)
      clsAdapter[i] = new ContactAdapter(this);

    for(i = 0; i < iCount; i++)
    {
      clsData = m_clsContactList.get(i);
      c       = clsData.m_strName.charAt(0);
      boolean bFound = false;

      for(iIndex = 0; iIndex < iKoIndexCount; iIndex++)
      {
        // arrKoSep has one more entry than arrKoIndex, so iIndex + 1 stays in range; each Hangul
        // section covers the syllables from its own separator up to, but not including, the next.
        // Example: '김' lies between '가' and '나', so it goes to section 0, shown as 'ㄱ'.
        if((c >= arrKoSep[iIndex]) && (c < arrKoSep[iIndex + 1]))
        {
          clsAdapter[iIndex].Add(clsData);
          bFound = true;
          break;
        }
      }

      if(bFound)
        continue;

      for(iIndex = 0; iIndex < iEnIndexCount; iIndex++)
      {
        // Latin letters match in either case, so 'a' and 'A' both land in section 14, shown as
        // 'A'.
        if((c == arrEnSep[iIndex]) || (c == arrEnIndex[iIndex]))
        {
          clsAdapter[iKoIndexCount + iIndex].Add(clsData);
          bFound = true;
          break;
        }
      }

      // 한글이나 영문으로 시작하지 않는 이름은 마지막 섹션에 넣는다.
      if(bFound == false)
        clsAdapter[iKoIndexCount + iEnIndexCount - 1].Add(clsData);
    }

    // A new MultiAdapter is built on each call, and only sections that received contacts are
    // added, Hangul first and then Latin, so empty sections never appear.
    m_clsRootAdapter = new MultiAdapter(this);

    for(i = 0; i < iKoIndexCount; i++)
    {
      if(clsAdapter[i].getCount() > 0)
      {
        String strSection = String.format("%c", arrKoIndex[i]);
        m_clsRootAdapter.addSection(strSection, clsAdapter[i]);
      }
    }

    // Names starting with neither script were put in the last adapter, so they appear in the 'Z'
    // section.
    for(i = 0; i < iEnIndexCount; i++)
    {
      if(clsAdapter[iKoIndexCount + i].getCount() > 0)
      {
        String strSection = String.format("%c", arrEnIndex[i]);
        m_clsRootAdapter.addSection(strSection,
          clsAdapter[iKoIndexCount + i]);
      }
    }

    // The list and the side index get the same adapter, so both work on the same sections.
    m_clsListView.setAdapter(m_clsRootAdapter);
    m_clsIndex.SetMultiAdapter(m_clsRootAdapter, m_clsListView);
  }// ShowContact


  /*
   * (non-Javadoc)
   * @see
   * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int,
   * int, int)
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
    int after)
  {
  }


  /*
   * (non-Javadoc)
   * @see
   * android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int,
   * int)
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // Every character typed or deleted reloads the whole table; clearing the box gives an empty
    // keyword, which ReadFromDB treats as no filter.
    m_strSearchKeyWord = s.toString();
    ReadFromDB();
  }


  /*
   * (non-Javadoc)
   * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
   */
  @Override
  public void afterTextChanged(Editable s)
  {
  }


  /*
   * (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v)
  {
    // Add opens the same detail dialog used for update, but marked INSERT, so onActivityResult
    // inserts a new row instead of updating one.
    if(v.getId() == R.id.btnAdd)
    {
      Intent clsIntent = new Intent(this, DlgContactDetail.class);

      clsIntent.putExtra(DlgContactDetail.TYPE, DlgContactDetail.INSERT);
      startActivityForResult(clsIntent, Code.CONTACT_DETAIL);
    }
  }


  /*
   * (non-Javadoc)
   * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // The side index sees each touch first; only touches it does not consume reach the default
    // activity handling.
    if(m_clsIndex.onTouchEvent(event))
      return true;

    return super.onTouchEvent(event);
  }

}// class TabContactList
