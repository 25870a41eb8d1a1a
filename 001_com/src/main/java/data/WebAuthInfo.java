/*
 * Builds the import's OkHttp requests through static factories, each paired with a request type so
 * that the response handler knows which answer it gets. Each factory builds its URL under the
 * service base (the photo ones also under the session's zone) and passes a Request.Builder to the
 * private constructor, which adds the cookie. Paging state stays in the request itself: the offset
 * or start rank is in the query and is repeated in headers, so the next page or a retry can be
 * built from it.
 */
package data;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.HttpUrl;
import okhttp3.Request;

import utils.ICloudSession;
import utils.PrefUtils;

/**
 * Builds the requests of the cloud import to the account's web service, whose base address comes
 * from the import's settings (PrefUtils.getServiceUrl). Each request carries the session cookie
 * and, as headers, the values its response handler and a retry read back (needReload, startRank,
 * totalCount, fetched, total, contactId).
 */
public class WebAuthInfo {
    /**
     * getRequestType returns one of these to name the factory that built the request, and each
     * factory uses its own value.
     */
    public static final int REQUEST_TYPE_CONTACTS = 6;
    public static final int REQUEST_TYPE_CONTACTS_PHOTO = 7;
    public static final int REQUEST_TYPE_PHOTOS_ZONE_INFO = 8;
    public static final int REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP = 9;
    public static final int REQUEST_TYPE_PHOTOS_RECORDS_QUERY = 10;
    public static final int REQUEST_TYPE_PHOTO_CONTENT = 11;
    public static final int REQUEST_TYPE_PAGING_CONTACTS = 15;
    public static final int REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP = 16;
    public static final int REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY = 17;
    public static final int REQUEST_TYPE_REFRESH_WEB_AUTH = 18;

    /** The photo indexes whose counts and records the screen asks for. */
    public static final String INDEX_ALL_PHOTOS = "CPLAssetByAddedDate";
    public static final String INDEX_SCREENSHOTS = "CPLAssetInSmartAlbumByAssetDate:Screenshot";
    /**
     * The limit for each contacts request: with fetched 1000, the next page asks for offset 1000
     * and limit 500, which covers contacts 1000 to 1499.
     */
    private static final int CONTACTS_PAGE_SIZE = 500;
    /**
     * The limit for each records request: startRank 200 asks for the records from rank 200 on, at
     * most 100 of them.
     */
    private static final int RECORDS_PAGE_SIZE = 100;

    private final Request mRequest;
    private final int mRequestType;

    /**
     * The session cookie is read once, here, so a request keeps the cookie it was created with.
     * After a refresh, a retry must be built again through a factory to carry the new cookie. With
     * no cookie the header is left out.
     */
    private WebAuthInfo(Request.Builder builder, int requestType) {
        String cookie = ICloudSession.getInstance().getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        mRequest = builder.build();
        mRequestType = requestType;
    }

    public Request getRequest() {
        return mRequest;
    }

    public int getRequestType() {
        return mRequestType;
    }

    /**
     * The service base plus the path. addPathSegments splits on slashes, so "photos/zones" adds
     * two segments. HttpUrl.get throws IllegalArgumentException when the stored base is not an
     * http or https URL.
     */
    private static HttpUrl.Builder url(Context context, String path) {
        return HttpUrl.get(PrefUtils.getServiceUrl(context)).newBuilder().addPathSegments(path);
    }

    /**
     * Gives <base>/photos/<zone>/<path>, for example with path "count" or "records", using the
     * zone the session holds when the request is built.
     */
    private static HttpUrl.Builder photosUrl(Context context, String path) {
        return url(context, "photos").addPathSegment(ICloudSession.getInstance().getZoneName()).addPathSegment(path);
    }

    public static WebAuthInfo contactsRequest(Context context) {
        HttpUrl url = url(context, "contacts").addQueryParameter("offset", "0")
                .addQueryParameter("limit", String.valueOf(CONTACTS_PAGE_SIZE)).build();
        return new WebAuthInfo(new Request.Builder().url(url), REQUEST_TYPE_CONTACTS);
    }

    /** The next page of contacts, from the contacts path the first page named. */
    public static WebAuthInfo pagingContactsRequest(Context context, int fetched, int total) {
        String path = ICloudSession.getInstance().getContactsPath();
        // If no path has been stored yet, it falls back to the first page's "contacts" path.
        HttpUrl url = url(context, TextUtils.isEmpty(path) ? "contacts" : path)
                .addQueryParameter("offset", String.valueOf(fetched))
                .addQueryParameter("limit", String.valueOf(CONTACTS_PAGE_SIZE)).build();
        // The headers repeat the offset and the total, for example fetched 1000 and total 1234,
        // for the handler to read back when it decides on the next page.
        return new WebAuthInfo(new Request.Builder().url(url).header("fetched", String.valueOf(fetched))
                .header("total", String.valueOf(total)), REQUEST_TYPE_PAGING_CONTACTS);
    }

    /**
     * The URL is used as given, not under the service base; the contactId header ties the
     * downloaded photo to its contact.
     */
    public static WebAuthInfo contactsPhotoRequest(String url, String contactId) {
        return new WebAuthInfo(new Request.Builder().url(url).header("contactId", contactId),
                REQUEST_TYPE_CONTACTS_PHOTO);
    }

    public static WebAuthInfo photosZoneInfoRequest(Context context, boolean needReload) {
        return new WebAuthInfo(new Request.Builder().url(url(context, "photos/zones").build())
                .header("needReload", String.valueOf(needReload)), REQUEST_TYPE_PHOTOS_ZONE_INFO);
    }

    public static WebAuthInfo hyperionIndexCountLookupRequest(Context context, boolean needReload) {
        return indexCountRequest(context, INDEX_ALL_PHOTOS, needReload,
                REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP);
    }

    public static WebAuthInfo screenshotHyperionIndexCountLookupRequest(Context context, boolean needReload) {
        return indexCountRequest(context, INDEX_SCREENSHOTS, needReload,
                REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP);
    }

    /**
     * Shared by both count lookups; only the index and the request type differ.
     */
    private static WebAuthInfo indexCountRequest(Context context, String index, boolean needReload, int type) {
        HttpUrl url = photosUrl(context, "count").addQueryParameter("index", index).build();
        return new WebAuthInfo(new Request.Builder().url(url).header("needReload", String.valueOf(needReload)), type);
    }

    public static WebAuthInfo photosRecordsQueryRequest(Context context, int startRank, int totalCount,
            boolean needReload) {
        return recordsRequest(context, INDEX_ALL_PHOTOS, startRank, totalCount, needReload,
                REQUEST_TYPE_PHOTOS_RECORDS_QUERY);
    }

    public static WebAuthInfo screenshotRecordsQueryRequest(Context context, int startRank, int totalCount,
            boolean needReload) {
        return recordsRequest(context, INDEX_SCREENSHOTS, startRank, totalCount, needReload,
                REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY);
    }

    private static WebAuthInfo recordsRequest(Context context, String index, int startRank, int totalCount,
            boolean needReload, int type) {
        // startRank goes both into the query and into a header, while totalCount is sent only as a
        // header.
        HttpUrl url = photosUrl(context, "records").addQueryParameter("index", index)
                .addQueryParameter("startRank", String.valueOf(startRank))
                .addQueryParameter("limit", String.valueOf(RECORDS_PAGE_SIZE)).build();
        return new WebAuthInfo(new Request.Builder().url(url).header("startRank", String.valueOf(startRank))
                .header("totalCount", String.valueOf(totalCount)).header("needReload", String.valueOf(needReload)),
                type);
    }

    /** [url] is a photo record's download URL with its file name filled in. */
    public static WebAuthInfo photoContentRequest(Context context, String url) {
        return new WebAuthInfo(new Request.Builder().url(url), REQUEST_TYPE_PHOTO_CONTENT);
    }

    /**
     * Carries no extra headers, only the cookie that is current when it is built.
     */
    public static WebAuthInfo refreshWebAuthRequest(Context context) {
        return new WebAuthInfo(new Request.Builder().url(url(context, "auth/refresh").build()),
                REQUEST_TYPE_REFRESH_WEB_AUTH);
    }
}
