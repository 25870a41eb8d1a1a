package utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import data.ICloudContact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the web service's JSON answers (contacts list, photo zones, index counts, photo records)
 * and writes the resume lists kept in preferences. A missing value reads as "" or 0.
 */
public class ICloudJsonUtils {
    private static final Gson GSON = new Gson();

    /** The text as a JSON object, or null when it is not one. */
    public static JsonObject parseObject(String text) {
        JsonElement element = parse(text);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /** The text as a JSON array, or null when it is empty or not one. */
    public static JsonArray parseArray(String text) {
        JsonElement element = parse(text);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    private static JsonElement parse(String text) {
        // Null or blank text gives null without calling the parser.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String collectionToJson(Collection collection) {
        // A raw collection: Gson writes each element by its runtime type.
        return GSON.toJson(collection);
    }

    public static String listToJson(List list) {
        return GSON.toJson(list);
    }

    public static String parseServerErrorCode(JsonObject object) {
        return getString(object, "errorCode");
    }

    public static String parsePath(JsonObject root) {
        return getString(root, "path");
    }

    public static String parseDsid(JsonObject root) {
        return getString(root, "dsid");
    }

    public static String parseContactId(JsonObject contact) {
        return getString(contact, "contactId");
    }

    /** A contact of the contacts list: id, given and family name, phone numbers, e-mails, photo URL. */
    public static ICloudContact parseContact(JsonObject contact) {
        return new ICloudContact(parseContactId(contact), getString(contact, "givenName"),
                getString(contact, "familyName"), getStrings(contact, "phones"), getStrings(contact, "emails"),
                getString(contact, "photoUrl"));
    }

    public static String parseZoneName(JsonObject zone) {
        return getString(zone, "zoneName");
    }

    public static String parseRecordName(JsonObject record) {
        return getString(record, "recordName");
    }

    public static String parseRecordType(JsonObject record) {
        return getString(record, "recordType");
    }

    public static int parseItemCount(JsonObject record) {
        JsonElement value = record != null ? record.get("itemCount") : null;
        // A numeric string such as "12" also reads. A non-numeric primitive throws
        // NumberFormatException.
        return value != null && value.isJsonPrimitive() ? value.getAsInt() : 0;
    }

    public static JsonObject parseFields(JsonObject record) {
        JsonElement fields = record != null ? record.get("fields") : null;
        // Null when fields is missing or not an object. The getters below then read "" or 0, since
        // they accept null.
        return fields != null && fields.isJsonObject() ? fields.getAsJsonObject() : null;
    }

    /** Creation time of a photo record, in milliseconds, as text. */
    public static String parseCreatedTime(JsonObject record) {
        return getString(record, "created");
    }

    public static String parseFingerprint(JsonObject fields) {
        return getString(fields, "fingerprint");
    }

    public static String parsePhotoId(JsonObject fields) {
        return getString(fields, "photoId");
    }

    /** The file name, Base64-encoded as the records give it. */
    public static String parseFileName(JsonObject fields) {
        return getString(fields, "fileName");
    }

    public static long parseFileSize(JsonObject fields) {
        JsonElement value = fields != null ? fields.get("fileSize") : null;
        return value != null && value.isJsonPrimitive() ? value.getAsLong() : 0L;
    }

    /** The content's URL, with ${f} where the file name goes. */
    public static String parseDownloadUrl(JsonObject fields) {
        return getString(fields, "downloadUrl");
    }

    /** Non-empty while more records follow. */
    public static String parseContinuationMarker(JsonObject root) {
        return getString(root, "continuationMarker");
    }

    private static String getString(JsonObject object, String key) {
        JsonElement value = object != null ? object.get(key) : null;
        // JSON null, objects and arrays all read as "". A number reads as its text, e.g. 12 gives
        // "12".
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static List<String> getStrings(JsonObject object, String key) {
        List<String> list = new ArrayList<>();
        // Needs a non-null object.
        JsonElement value = object.get(key);
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                // Objects, arrays and JSON null inside the array are skipped. A missing key gives
                // an empty list.
                if (element.isJsonPrimitive()) {
                    list.add(element.getAsString());
                }
            }
        }
        return list;
    }
}
