/*
 * Walks the res copy to collect every defined resource as "type/name", reading names out of values
 * files and deriving the rest from directory and file names. Layout files add the view ids they
 * create with @+id/. It then scans R.java line by line, tracking the inner class it is in, and
 * writes a public entry with R.java's hex id for each field whose type/name res defines. The
 * result is written to values/public.xml.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes values/public.xml into a copy of res/ so that aapt gives every resource that res/
 * defines the id that R.java names it with. Arguments: R.java, res dir (the copy).
 */
public class PublicXml {
    public static void main(String[] args) throws Exception {
        Path clsRes = Paths.get(args[1]);
        Set<String> setDefined = new TreeSet<>();
        Set<String> setViewIds = new TreeSet<>();
        Pattern clsValue = Pattern.compile("<(string|color|style|string-array|array|item type=\"id\")\\s+name=\"([^\"]+)\"");
        Pattern clsNewId = Pattern.compile("@\\+id/(\\w+)");
        List<Path> arrFiles;
        try (Stream<Path> clsWalk = Files.walk(clsRes)) {
            arrFiles = clsWalk.filter(Files::isRegularFile).toList();
        }
        for (Path clsFile : arrFiles) {
            // Dropping the qualifier and the extension turns drawable-hdpi/icon.9.png into
            // drawable/icon, which matches R.java's inner class drawable and field icon.
            String strDir = clsFile.getParent().getFileName().toString().split("-")[0];
            String strName = clsFile.getFileName().toString().replaceAll("(\\.9)?\\.\\w+$", "");
            if (strDir.equals("values")) {
                Matcher m = clsValue.matcher(Files.readString(clsFile));
                while (m.find()) {
                    // R.java keeps string-array and array in one class, so both map to array, and
                    // an item type="id" maps to id.
                    String strType = m.group(1).startsWith("item") ? "id" : m.group(1).endsWith("array") ? "array" : m.group(1);
                    setDefined.add(strType + "/" + m.group(2));
                }
            } else {
                setDefined.add(strDir + "/" + strName);
                if (strDir.equals("layout")) {
                    Matcher m = clsNewId.matcher(Files.readString(clsFile));
                    while (m.find()) {
                        setViewIds.add(m.group(1));
                    }
                }
            }
        }
        StringBuilder clsOut = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // View ids made with @+id/ are declared as id items here, and also join setDefined so that
        // their R.java fields match below.
        for (String strId : setViewIds) {
            setDefined.add("id/" + strId);
            clsOut.append("  <item type=\"id\" name=\"" + strId + "\"/>\n");
        }
        // strType holds the inner class last seen; in class string, the line "int
        // app_name=0x7f0b0001;" gives string/app_name, which is written out only if res defines
        // it.
        String strType = null;
        for (String strLine : Files.readAllLines(Paths.get(args[0]))) {
            Matcher m = Pattern.compile("class (\\w+) \\{").matcher(strLine);
            if (m.find()) {
                strType = m.group(1);
            }
            m = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(strLine);
            if (m.find() && setDefined.contains(strType + "/" + m.group(1))) {
                clsOut.append("  <public type=\"" + strType + "\" name=\"" + m.group(1) + "\" id=\"" + m.group(2) + "\"/>\n");
            }
        }
        Files.writeString(clsRes.resolve("values/public.xml"), clsOut.append("</resources>\n"));
    }
}
