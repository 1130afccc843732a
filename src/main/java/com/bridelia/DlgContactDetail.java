/*
 * Edits one contact as a list of seven rows: six fields shown as "label : value" and a final save
 * row. Tapping a field row opens an input dialog through Alert.ShowInput with this activity as the
 * InputResult, which hands the new text back to SetValue keyed by the row's title string id. The
 * country row instead opens DlgCountryList and receives the chosen code in onActivityResult. Each
 * change calls ShowData to redraw the rows, and saving checks the fields, then either inserts into
 * the CONTACT table itself or returns all fields to the caller in a result intent.
 */
package com.bridelia;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class DlgContactDetail extends Activity implements AdapterView.OnItemClickListener, InputResult
{
    /**
     * Intent extra key and values for the mode; the same TYPE key carries the mode back in the
     * result intent.
     */
    public static final String TYPE = "type";
    public static final String UPDATE = "update";
    public static final String INSERT = "insert";
    public static final String INSERT_DIRECT = "insert_direct";

    /**
     * Row texts backing the adapter, where index i matches case i in onItemClick.
     */
    ArrayList<String> m_arrName;
    ArrayAdapter<String> m_clsAdapter;
    ListView m_clsListView;

    /**
     * Current field values, starting empty; the country field holds a code that ShowData turns
     * into a display name, not the name itself.
     */
    String m_strName = "";
    String m_strCountry = "";
    String m_strHandPhone = "";
    String m_strHome = "";
    String m_strOffice = "";
    String m_strMemo = "";
    /**
     * Decides what the save row does; it stays INSERT unless the intent asks for UPDATE or
     * INSERT_DIRECT.
     */
    String m_strType = INSERT;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactdetail);

        m_clsListView = (ListView)findViewById(R.id.clsList);
        m_clsListView.setOnItemClickListener(this);

        Intent clsIntent = getIntent();
        Bundle clsBundle = clsIntent.getExtras();
        if (clsBundle != null) {
            // UPDATE preloads every field from the extras, INSERT_DIRECT preloads only country and
            // hand phone, and any other value falls back to a blank INSERT form.
            String strType = (String)clsBundle.get(TYPE);
            if (strType != null) {
                if (strType.equals(UPDATE)) {
                    m_strType = strType;
                    m_strName = clsBundle.getString("name");
                    m_strCountry = clsBundle.getString("country");
                    m_strHandPhone = clsBundle.getString("handphone");
                    m_strHome = clsBundle.getString("home");
                    m_strOffice = clsBundle.getString("office");
                    m_strMemo = clsBundle.getString("memo");
                    setTitle(R.string.update_contact);
                }
                else if (strType.equals(INSERT_DIRECT)) {
                    m_strType = strType;
                    setTitle(R.string.insert_contact);
                    m_strCountry = clsBundle.getString("country");
                    m_strHandPhone = clsBundle.getString("handphone");
                }
                else {
                    m_strType = INSERT;
                    setTitle(R.string.insert_contact);
                }
            }
        }

        // Runs after the intent is read so that edits kept across recreation override the values
        // the intent started with; the mode itself is not saved and is read again from the intent.
        if (savedInstanceState != null) {
            m_strName = savedInstanceState.getString("name");
            m_strCountry = savedInstanceState.getString("country");
            m_strHandPhone = savedInstanceState.getString("handphone");
            m_strHome = savedInstanceState.getString("home");
            m_strOffice = savedInstanceState.getString("office");
            m_strMemo = savedInstanceState.getString("memo");
        }

        Resources r = getResources();
        // ShowData overwrites indexes 0 to 5 in place with set, so all seven entries must exist
        // before it is first called; the last row keeps its plain save label.
        m_arrName = new ArrayList<String>();
        m_arrName.add(r.getString(R.string.name));
        m_arrName.add(r.getString(R.string.country));
        m_arrName.add(r.getString(R.string.handphone));
        m_arrName.add(r.getString(R.string.home));
        m_arrName.add(r.getString(R.string.office));
        m_arrName.add(r.getString(R.string.memo));
        m_arrName.add(r.getString(R.string.save));
        m_clsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_arrName);
        m_clsListView.setAdapter(m_clsAdapter);

        ShowData();
    }

    /**
     * Stores the six field values under the same keys the intent uses, so onCreate can restore
     * them after recreation.
     */
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString("name", m_strName);
        outState.putString("country", m_strCountry);
        outState.putString("handphone", m_strHandPhone);
        outState.putString("home", m_strHome);
        outState.putString("office", m_strOffice);
        outState.putString("memo", m_strMemo);

        super.onSaveInstanceState(outState);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch (position) {
        case 0:
            // The title id passed here comes back as the first argument of SetValue, which is how
            // the typed answer finds its field.
            Alert.ShowInput(this, R.string.name, m_strName, InputType.TYPE_CLASS_TEXT, this);
            break;

        case 1:
            // Country is not typed in. It is picked from DlgCountryList and comes back through
            // onActivityResult with request code SELECT_COUNTRY_CODE.
            Intent clsIntent = new Intent(this, DlgCountryList.class);
            clsIntent.putExtra(DlgCountryList.TYPE, DlgCountryList.CONTACT);
            startActivityForResult(clsIntent, Code.SELECT_COUNTRY_CODE);
            break;

        case 2:
            Alert.ShowInput(this, R.string.handphone, m_strHandPhone, InputType.TYPE_CLASS_PHONE, this);
            break;

        case 3:
            Alert.ShowInput(this, R.string.home, m_strHome, InputType.TYPE_CLASS_PHONE, this);
            break;

        case 4:
            Alert.ShowInput(this, R.string.office, m_strOffice, InputType.TYPE_CLASS_PHONE, this);
            break;

        case 5:
            Alert.ShowInput(this, R.string.memo, m_strMemo, InputType.TYPE_CLASS_TEXT, this);
            break;

        case 6:
            // Validation stops at the first failure: name and country are required, and at least
            // one of the three phone numbers must be non-empty, so a contact with only an office
            // number passes.
            if (m_strName.length() == 0) {
                Alert.ShowError(this, R.string.error_name);
            }
            else if (m_strCountry.length() == 0) {
                Alert.ShowError(this, R.string.error_country);
            }
            else if (m_strHandPhone.length() == 0 && m_strHome.length() == 0 && m_strOffice.length() == 0) {
                Alert.ShowError(this, R.string.error_phone);
            }
            else {
                // INSERT_DIRECT writes the row itself and sets no result, so the caller sees the
                // default canceled result; the other modes leave storage to the caller.
                if (m_strType.equals(INSERT_DIRECT)) {
                    DbHelper clsDBHelper = new DbHelper(getApplicationContext());
                    SQLiteDatabase clsDB = clsDBHelper.getWritableDatabase();
                    ContentValues clsValue = new ContentValues();
                    clsValue.put("name", m_strName);
                    clsValue.put("country", m_strCountry);
                    clsValue.put("handphone", m_strHandPhone);
                    clsValue.put("home", m_strHome);
                    clsValue.put("office", m_strOffice);
                    clsValue.put("memo", m_strMemo);
                    clsDB.insert("CONTACT", null, clsValue);
                    // Both the database and the helper are closed right after the single insert,
                    // since each save opens a fresh helper.
                    clsDB.close();
                    clsDBHelper.close();
                }
                else {
                    Intent clsResult = new Intent();
                    clsResult.putExtra(TYPE, m_strType);
                    clsResult.putExtra("name", m_strName);
                    clsResult.putExtra("country", m_strCountry);
                    clsResult.putExtra("handphone", m_strHandPhone);
                    clsResult.putExtra("home", m_strHome);
                    clsResult.putExtra("office", m_strOffice);
                    clsResult.putExtra("memo", m_strMemo);
                    setResult(RESULT_OK, clsResult);
                }
                finish();
            }
            break;
        }
    }

    /**
     * Callback from the input dialog: the title id picks the field, and country never arrives
     * here. An unknown id changes nothing but still redraws the list.
     */
    public void SetValue(int iTitleId, String strValue)
    {
        switch (iTitleId) {
        case R.string.name:
            m_strName = strValue;
            break;

        case R.string.handphone:
            m_strHandPhone = strValue;
            break;

        case R.string.home:
            m_strHome = strValue;
            break;

        case R.string.office:
            m_strOffice = strValue;
            break;

        case R.string.memo:
            m_strMemo = strValue;
            break;
        }
        ShowData();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Code.SELECT_COUNTRY_CODE) {
            if (resultCode == RESULT_OK) {
                // The chosen country code is read from the COUNTRY extra; a canceled pick keeps
                // the previous country.
                m_strCountry = (String)data.getExtras().get(DlgCountryList.COUNTRY);
                ShowData();
            }
        }
    }

    void ShowData()
    {
        String strName, strCountry, strHandPhone, strHome, strOffice, strMemo;

        Resources r = getResources();

        strName = r.getString(R.string.name) + " : " + m_strName;
        strCountry = r.getString(R.string.country) + " : ";
        // Resolves the code to a string resource named "country_" plus the code, in the package
        // given by Setup.m_strPackage. For a code xx it looks up country_xx, and when none exists
        // the id is 0 and the row shows only the label.
        int iId = r.getIdentifier("country_" + m_strCountry, "string", Setup.m_strPackage);
        if (iId != 0) {
            strCountry += r.getString(iId);
        }
        strHandPhone = r.getString(R.string.handphone) + " : " + m_strHandPhone;
        strHome = r.getString(R.string.home) + " : " + m_strHome;
        strOffice = r.getString(R.string.office) + " : " + m_strOffice;
        strMemo = r.getString(R.string.memo) + " : " + m_strMemo;
        m_arrName.set(0, strName);
        m_arrName.set(1, strCountry);
        m_arrName.set(2, strHandPhone);
        m_arrName.set(3, strHome);
        m_arrName.set(4, strOffice);
        m_arrName.set(5, strMemo);
        // Tells the ListView the backing list changed so the rewritten rows are drawn.
        m_clsAdapter.notifyDataSetChanged();
    }
}
