package com.stub;

import com.bridelia.CountryInfoMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Stand-in for the app's call server, a call server that commands phone switches: it is replaced
 * by this for runs and tests. It listens on 127.0.0.1 and answers the requests of HttpUrl.MakeUrl
 * (file_gubun), Terms (HttpUrl.TERMS) and CallRequest (sendcall) in the rows com.http reads,
 * computed from the request, the data files in stubs/data (read on every request) and what it has
 * recorded while it runs: the calls abroad6 accepted and the sendcall requests.
 *
 * Start() sets the system property tnet.server=http://127.0.0.1:PORT, which HttpUrl reads when it
 * loads, so tests call it in @Before (it is idempotent) and AppStart before launching. Tests alone
 * make it misbehave, through Reply() and Stop().
 */
public class CallServer {
	// JVM-wide: the HttpServer answering, or the port of a stopped one. Robolectric loads this class
	// once in each sandbox; the copy that starts last takes over the same port, so tnet.server holds.
	private static final String KEY = "tnet.server.stub";
	private static final File DATA = new File("stubs/data");
	private static final Object LOCK = new Object();
	private static HttpServer m_clsServer;
	private static String m_strReply;
	private static int m_iReplyCount;
	// Accepted calls: "cid,date,number,duration,amount", like calls.txt.
	private static final Vector<String> m_clsCalls = new Vector<String>();
	/** The sendcall requests received: "cid,called,nickname". */
	public static final Vector<String> m_clsSent = new Vector<String>();

	public static synchronized void Start() throws IOException {
		Object clsServing = System.getProperties().get(KEY);
		if (clsServing != null && clsServing == m_clsServer)
			return;
		int iPort = 0;
		if (clsServing instanceof HttpServer) {
			iPort = ((HttpServer) clsServing).getAddress().getPort();
			((HttpServer) clsServing).stop(0);
		} else if (clsServing instanceof Integer) {
			iPort = (Integer) clsServing;
		}
		CountryInfoMap.Select("kr"); // fills its tables on this thread, before any request
		m_clsServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), iPort), 0);
		m_clsServer.createContext("/app_abroad/", CallServer::Answer);
		m_clsServer.start();
		System.getProperties().put(KEY, m_clsServer);
		System.setProperty("tnet.server", "http://127.0.0.1:" + m_clsServer.getAddress().getPort());
	}

	/** Refuses connections until the next Start(), which binds the same port again. */
	public static synchronized void Stop() {
		if (m_clsServer != null) {
			System.getProperties().put(KEY, m_clsServer.getAddress().getPort());
			m_clsServer.stop(0);
			m_clsServer = null;
		}
	}

	/**
	 * Answers the next iCount requests, whatever they ask, with strBody as it is. A "\0" in strBody
	 * cuts the reply there: the part before it is sent, then the connection drops, so the client's
	 * next read fails (premature EOF).
	 */
	public static void Reply(String strBody, int iCount) {
		synchronized (LOCK) {
			m_strReply = strBody;
			m_iReplyCount = iCount;
		}
	}

	private static void Answer(HttpExchange clsExchange) throws IOException {
		String strBody;
		int iStatus = 200;
		try {
			strBody = Body(clsExchange.getRequestURI());
		} catch (Exception e) {
			strBody = e.toString();
			iStatus = 500;
		}
		if (strBody == null) {
			strBody = "";
			iStatus = 404;
		}
		byte[] arrBody = strBody.getBytes(StandardCharsets.UTF_8);
		clsExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		if (strBody.indexOf('\0') >= 0) {
			// chunked, and the throw drops the connection before the last chunk
			clsExchange.sendResponseHeaders(iStatus, 0);
			OutputStream clsOut = clsExchange.getResponseBody();
			clsOut.write(strBody.substring(0, strBody.indexOf('\0')).getBytes(StandardCharsets.UTF_8));
			clsOut.flush();
			throw new IOException("reply cut");
		}
		clsExchange.sendResponseHeaders(iStatus, arrBody.length == 0 ? -1 : arrBody.length);
		try (OutputStream clsOut = clsExchange.getResponseBody()) {
			clsOut.write(arrBody);
		}
	}

	// The reply body, or null for an unknown request.
	private static String Body(URI clsUri) throws IOException {
		synchronized (LOCK) {
			if (m_iReplyCount > 0) {
				m_iReplyCount--;
				return m_strReply;
			}
		}
		String strName = clsUri.getPath().substring("/app_abroad/".length());
		if (strName.equals("tnet.php") == false) {
			File clsDoc = new File(DATA, strName + ".txt");
			return strName.matches("\\w+_agreement") && clsDoc.isFile() ? new String(Files.readAllBytes(clsDoc.toPath()), StandardCharsets.UTF_8) : null;
		}
		Map<String, String> clsQuery = new HashMap<String, String>();
		for (String strPair : clsUri.getRawQuery().split("&")) {
			int i = strPair.indexOf('=');
			if (i > 0)
				clsQuery.put(strPair.substring(0, i), URLDecoder.decode(strPair.substring(i + 1), StandardCharsets.UTF_8));
		}
		Properties clsSetting = new Properties();
		try (FileReader clsReader = new FileReader(new File(DATA, "server.properties"), StandardCharsets.UTF_8)) {
			clsSetting.load(clsReader);
		}
		String strCid = clsQuery.get("cid");
		StringBuilder clsOut = new StringBuilder();
		switch (String.valueOf(clsQuery.get("file_gubun"))) {
		case "callnumber":
			return Access(clsQuery.get("country"), clsSetting) + "\n" + clsSetting.getProperty("paydate") + "\n"
				+ clsSetting.getProperty("freedate") + "\n" + clsSetting.getProperty("notice") + "\n";
		case "countrypartlist":
			// pay rows "country,types,quality", free rows "country,types"
			boolean bFree = "free".equals(clsQuery.get("type"));
			for (String[] arrRow : Rows("countries.txt")) {
				if (bFree && arrRow[3].length() > 0)
					clsOut.append(arrRow[0] + "," + arrRow[3] + "\n");
				else if (bFree == false && arrRow[1].length() > 0)
					clsOut.append(arrRow[0] + "," + arrRow[1] + "," + arrRow[2] + "\n");
			}
			return clsOut.toString();
		case "version":
			return clsSetting.getProperty("version") + "\n";
		case "destprice":
			return Price(clsQuery.get("dest")) + "\n";
		case "abroad6": {
			String strDest = clsQuery.get("dest_no");
			if (Country(strDest) == null || strDest.startsWith(clsQuery.get("RCV_NAT_CD")) == false)
				return "ok\nN\n\n" + clsSetting.getProperty("refused") + "\n";
			// The switch is not asked how long the call lasts: an accepted call counts one minute.
			m_clsCalls.add(strCid + "," + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "," + strDest + ",60," + Price(strDest));
			return "ok\nY\n" + Access(clsQuery.get("country"), clsSetting) + "\n";
		}
		case "balance": {
			int iBalance = 0;
			for (String[] arrRow : Rows("charges.txt"))
				if (arrRow[0].equals(strCid))
					iBalance += Integer.parseInt(arrRow[2]);
			for (String[] arrRow : Calls())
				if (arrRow[0].equals(strCid))
					iBalance -= Integer.parseInt(arrRow[4]);
			return iBalance + "\n";
		}
		case "callhistory":
		case "callhistorydetail": {
			String strMonth = String.format("%04d%02d", Integer.parseInt(clsQuery.get("year")), Integer.parseInt(clsQuery.get("month")));
			String strDay = strMonth + String.format("%02d", Integer.parseInt(clsQuery.get("day")));
			int[] arrDay = new int[3], arrMonth = new int[3];
			for (String[] arrRow : Calls()) {
				if (arrRow[0].equals(strCid) == false || arrRow[1].startsWith(strMonth) == false)
					continue;
				Sum(arrMonth, arrRow);
				if (arrRow[1].startsWith(strDay)) {
					Sum(arrDay, arrRow);
					clsOut.append(arrRow[1] + "," + arrRow[2] + "," + arrRow[3] + "," + arrRow[4] + "\n");
				}
			}
			if (clsQuery.get("file_gubun").equals("callhistorydetail"))
				return clsOut.toString();
			return arrDay[0] + "," + arrDay[1] + "," + arrDay[2] + "\n" + arrMonth[0] + "," + arrMonth[1] + "," + arrMonth[2] + "\n";
		}
		case "chargehistory":
			for (String[] arrRow : Rows("charges.txt"))
				if (arrRow[0].equals(strCid))
					clsOut.append(arrRow[1] + "," + arrRow[2] + "\n");
			return clsOut.toString();
		case "sendcall":
			m_clsSent.add(strCid + "," + clsQuery.get("called") + "," + clsQuery.get("nickname"));
			if (strCid == null || strCid.length() == 0 || clsQuery.get("called") == null || clsQuery.get("called").length() == 0)
				return clsSetting.getProperty("sendcall") + "\n";
			return "0\n";
		}
		return null;
	}

	// The rows of a data file, comment lines left out.
	private static Vector<String[]> Rows(String strFile) throws IOException {
		Vector<String[]> clsRows = new Vector<String[]>();
		for (String strLine : Files.readAllLines(new File(DATA, strFile).toPath(), StandardCharsets.UTF_8))
			if (strLine.length() > 0 && strLine.startsWith("#") == false)
				clsRows.add(strLine.split(",", -1));
		return clsRows;
	}

	private static Vector<String[]> Calls() throws IOException {
		Vector<String[]> clsRows = Rows("calls.txt");
		for (String strCall : m_clsCalls.toArray(new String[0]))
			clsRows.add(strCall.split(","));
		return clsRows;
	}

	private static void Sum(int[] arrSum, String[] arrCall) {
		arrSum[0]++;
		arrSum[1] += Integer.parseInt(arrCall[3]);
		arrSum[2] += Integer.parseInt(arrCall[4]);
	}

	// The countries.txt row of the country whose dialing code is the longest prefix of strNumber.
	private static String[] Country(String strNumber) throws IOException {
		String strKey = CountryInfoMap.SelectWithCallPrefix(strNumber, 6);
		for (String[] arrRow : Rows("countries.txt"))
			if (arrRow[0].equals(strKey))
				return arrRow;
		return null;
	}

	// The per-minute price, 0 for a country free for fixed and mobile or not served.
	private static int Price(String strDest) throws IOException {
		String[] arrRow = Country(strDest);
		if (arrRow == null || (arrRow[3].contains("l") && arrRow[3].contains("m")))
			return 0;
		return Integer.parseInt(arrRow[4]);
	}

	private static String Access(String strCountry, Properties clsSetting) throws IOException {
		for (String[] arrRow : Rows("countries.txt"))
			if (arrRow[0].equals(strCountry) && arrRow[5].length() > 0)
				return arrRow[5];
		return clsSetting.getProperty("access");
	}
}
