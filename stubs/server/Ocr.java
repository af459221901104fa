// Stands in for the card server's OCR service (/service/card_ocr/): hands the card image to
// Debian's tesseract (packages tesseract-ocr, tesseract-ocr-eng, tesseract-ocr-jpn) and fills the
// fields of the app's OCRCard from the text by plain rules.
package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Ocr {
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern URL = Pattern.compile("(https?://|www\\.)\\S+");
    private static final Pattern PHONE = Pattern.compile("\\+?\\(?\\d[\\d ().-]{7,}\\d");
    private static final Pattern COMPANY = Pattern.compile("(?i)\\binc\\b|\\bco\\.|\\bltd\\b|\\bcorp|株式会社|有限会社");
    private static final Pattern DEP = Pattern.compile("(?i)department|\\bdept\\b|division|部$|課$");
    private static final Pattern TITLE = Pattern.compile("(?i)manager|director|president|engineer|officer|chief|部長|課長|社長");
    private static final Pattern NAME = Pattern.compile("\\p{Lu}[\\p{L}'.-]+( \\p{Lu}[\\p{L}'.-]+){1,2}"
            + "|[\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}]{1,4}[ 　]?[\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}]{1,4}");

    private Ocr() {
    }

    /** language "1" Japanese first, else English first. */
    static JsonObject read(byte[] jpeg, String language) throws IOException, InterruptedException {
        if (jpeg == null) {
            throw new CardServer.Reply(400);
        }
        Process p = new ProcessBuilder("tesseract", "stdin", "stdout", "-l", "1".equals(language) ? "jpn+eng" : "eng+jpn")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(jpeg);
        }
        String text = new String(p.getInputStream().readAllBytes(), UTF_8);
        p.waitFor();
        return fields(text);
    }

    /** e-mail, URL, phone (fax after "fax", 070/080/090 mobile), company words, department, title; the most name-like rest line is the name. */
    static JsonObject fields(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("rotate", 0);
        List<String> rest = new ArrayList<>();
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            boolean used = first(o, "email_A", EMAIL.matcher(line)) | first(o, "url_A", URL.matcher(line));
            Matcher m = PHONE.matcher(line);
            int from = 0;
            while (m.find()) {
                String digits = m.group().replaceAll("\\D", "");
                if (digits.length() >= 9) {
                    String key = line.substring(from, m.start()).toLowerCase().contains("fax") ? "fax_A"
                            : digits.matches("0[789]0\\d+") ? "cellPhone_A" : "phone_A";
                    if (!o.has(key)) {
                        o.addProperty(key, m.group().trim());
                    }
                    used = true;
                }
                from = m.end();
            }
            if (used || line.isEmpty()) {
                continue;
            }
            if (!o.has("company") && COMPANY.matcher(line).find()) {
                o.addProperty("company", line);
            } else if (!o.has("dep") && DEP.matcher(line).find()) {
                o.addProperty("dep", line);
            } else if (!o.has("title") && TITLE.matcher(line).find()) {
                o.addProperty("title", line);
            } else if (!line.matches(".*\\d.*")) {
                rest.add(line);
            }
        }
        String name = rest.stream().filter(l -> NAME.matcher(l).matches()).findFirst()
                .orElse(rest.stream().min((a, b) -> a.length() - b.length()).orElse(null));
        if (name != null) {
            o.addProperty("fullName", name);
            String[] parts = name.split("[ 　]+");
            if (parts.length >= 2) {
                boolean latin = name.matches("[\\p{IsLatin} '.-]+");
                o.addProperty("firstName", latin ? parts[0] : parts[1]);
                o.addProperty("lastName", latin ? parts[parts.length - 1] : parts[0]);
            }
        }
        return o;
    }

    private static boolean first(JsonObject o, String key, Matcher m) {
        if (!m.find()) {
            return false;
        }
        if (!o.has(key)) {
            o.addProperty(key, m.group());
        }
        return true;
    }
}
