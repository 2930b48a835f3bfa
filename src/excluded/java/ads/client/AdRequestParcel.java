/*
 * Carries an ad request across a parcel boundary as an immutable set of 24 public final fields.
 * The constructor fills empty defaults for three nullable collections, equals and hashCode compare
 * the fields they list, and writeToParcel emits each field under its own numeric id inside one
 * object header. CREATOR supplies the reverse direction, so the ids written here are the contract
 * the reading side relies on.
 */
package ads.client;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.ObjectHelper;
import parcel.ParcelableBase;
import util.ParcelWriter;

public final class AdRequestParcel extends ParcelableBase
{
    /**
     * Instance the platform uses to rebuild objects from a parcel; the field ids written below
     * must agree with what it reads.
     */
    public static final Parcelable.Creator<AdRequestParcel> CREATOR = new AdRequestCreator();

    public final int apiVersion;
    /**
     * Still compared in equals and hashed, so two otherwise identical requests built at different
     * times are unequal.
     */
    @Deprecated
    public final long timestampMillis;
    public final Bundle extras;
    @Deprecated
    public final int legacyMode;
    public final List<String> keywords;
    public final boolean testMode;
    public final int ageRange;
    public final boolean nonPersonalized;
    public final String contentUrl;
    public final SearchQueryParcel adSize;
    public final Location location;
    public final String appId;
    public final Bundle customTargeting;
    public final Bundle networkExtras;
    public final List<String> testDevices;
    public final String publisherId;
    public final String sessionToken;
    @Deprecated
    public final boolean forceRefresh;
    public final int requestType;
    public final String adUnitId;
    public final List<String> categoryExclusions;
    public final int maxAdsPerPage;
    public final String userAgentOverride;
    public final StringPairParcel searchParams;

    public AdRequestParcel(int versionCode, long timestampMillis, Bundle extras, int legacyMode, List<String> keywords, boolean testMode, int ageRange, boolean nonPersonalized, String contentUrl, SearchQueryParcel adSize, Location location, String appId, Bundle customTargeting, Bundle networkExtras, List<String> testDevices, String publisherId, String sessionToken, boolean forceRefresh, StringPairParcel searchParams, int requestType, String adUnitId, ArrayList<String> categoryExclusions, int maxAdsPerPage, String userAgentOverride)
    {
        this.apiVersion = versionCode;
        this.timestampMillis = timestampMillis;
        // Null extras become an empty Bundle, so readers never see null here; customTargeting and
        // categoryExclusions get the same treatment, but networkExtras and the other references
        // are stored as given and may be null.
        this.extras = extras == null ? new Bundle() : extras;
        this.legacyMode = legacyMode;
        this.keywords = keywords;
        this.testMode = testMode;
        this.ageRange = ageRange;
        this.nonPersonalized = nonPersonalized;
        this.contentUrl = contentUrl;
        this.adSize = adSize;
        this.location = location;
        this.appId = appId;
        this.customTargeting = customTargeting == null ? new Bundle() : customTargeting;
        // Left nullable; bundleHash maps a null bundle to 0.
        this.networkExtras = networkExtras;
        this.testDevices = testDevices;
        this.publisherId = publisherId;
        this.sessionToken = sessionToken;
        this.forceRefresh = forceRefresh;
        this.searchParams = searchParams;
        this.requestType = requestType;
        this.adUnitId = adUnitId;
        this.categoryExclusions = categoryExclusions == null ? new ArrayList() : categoryExclusions;
        this.maxAdsPerPage = maxAdsPerPage;
        this.userAgentOverride = userAgentOverride;
    }

    @Override
    public boolean equals(Object object)
    {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(object instanceof AdRequestParcel))
        {
            return false;
        }

        AdRequestParcel other = (AdRequestParcel)object;
        // Bundles go through BundleUtils.bundlesEqual because Bundle does not override equals and
        // would compare by identity; the remaining references go through ObjectHelper.equal.
        return this.apiVersion == other.apiVersion && this.timestampMillis == other.timestampMillis && BundleUtils.bundlesEqual(this.extras, other.extras) && this.legacyMode == other.legacyMode && ObjectHelper.equal(this.keywords, other.keywords) && this.testMode == other.testMode && this.ageRange == other.ageRange && this.nonPersonalized == other.nonPersonalized && ObjectHelper.equal(this.contentUrl, other.contentUrl) && ObjectHelper.equal(this.adSize, other.adSize) && ObjectHelper.equal(this.location, other.location) && ObjectHelper.equal(this.appId, other.appId) && BundleUtils.bundlesEqual(this.customTargeting, other.customTargeting) && BundleUtils.bundlesEqual(this.networkExtras, other.networkExtras) && ObjectHelper.equal(this.testDevices, other.testDevices) && ObjectHelper.equal(this.publisherId, other.publisherId) && ObjectHelper.equal(this.sessionToken, other.sessionToken) && this.forceRefresh == other.forceRefresh && this.requestType == other.requestType && ObjectHelper.equal(this.adUnitId, other.adUnitId) && ObjectHelper.equal(this.categoryExclusions, other.categoryExclusions) && this.maxAdsPerPage == other.maxAdsPerPage && ObjectHelper.equal(this.userAgentOverride, other.userAgentOverride);
    }

    @Override
    public int hashCode()
    {
        // Each bundle contributes only its bundleHash, never its values; the other fields are
        // boxed so Arrays.hashCode can combine them in the listed order.
        return Arrays.hashCode(new Object[] { Integer.valueOf(this.apiVersion), Long.valueOf(this.timestampMillis), Integer.valueOf(bundleHash(this.extras)), Integer.valueOf(this.legacyMode), this.keywords, Boolean.valueOf(this.testMode), Integer.valueOf(this.ageRange), Boolean.valueOf(this.nonPersonalized), this.contentUrl, this.adSize, this.location, this.appId, Integer.valueOf(bundleHash(this.customTargeting)), Integer.valueOf(bundleHash(this.networkExtras)), this.testDevices, this.publisherId, this.sessionToken, Boolean.valueOf(this.forceRefresh), Integer.valueOf(this.requestType), this.adUnitId, this.categoryExclusions, Integer.valueOf(this.maxAdsPerPage), this.userAgentOverride });
    }

    /**
     * Hashes a bundle by its key set alone: two bundles that both hold only key "a" hash alike
     * even when their values differ, and a null bundle gives 0.
     */
    private static int bundleHash(Bundle bundle)
    {
        return bundle == null ? 0 : bundle.keySet().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // startPos is the position handed back to finishObjectHeader to close the header after all
        // fields are written.
        int startPos = ParcelWriter.beginObjectHeader(20293, dest);
        // Field ids 1 to 24 follow the constructor's parameter order, not the field declaration
        // order; for example, searchParams is written as id 19 although it is declared last.
        ParcelWriter.writeInt(dest, 1, this.apiVersion);
        ParcelWriter.writeLong(dest, 2, this.timestampMillis);
        ParcelWriter.writeBundle(dest, 3, this.extras);
        ParcelWriter.writeInt(dest, 4, this.legacyMode);
        ParcelWriter.writeStringList(dest, 5, this.keywords);
        ParcelWriter.writeBoolean(dest, 6, this.testMode);
        ParcelWriter.writeInt(dest, 7, this.ageRange);
        ParcelWriter.writeBoolean(dest, 8, this.nonPersonalized);
        ParcelWriter.writeString(dest, 9, this.contentUrl);
        // Parcelable fields are written with the caller's flags passed through.
        ParcelWriter.writeParcelable(dest, 10, this.adSize, flags);
        ParcelWriter.writeParcelable(dest, 11, this.location, flags);
        ParcelWriter.writeString(dest, 12, this.appId);
        ParcelWriter.writeBundle(dest, 13, this.customTargeting);
        ParcelWriter.writeBundle(dest, 14, this.networkExtras);
        ParcelWriter.writeStringList(dest, 15, this.testDevices);
        ParcelWriter.writeString(dest, 16, this.publisherId);
        ParcelWriter.writeString(dest, 17, this.sessionToken);
        ParcelWriter.writeBoolean(dest, 18, this.forceRefresh);
        ParcelWriter.writeParcelable(dest, 19, this.searchParams, flags);
        ParcelWriter.writeInt(dest, 20, this.requestType);
        ParcelWriter.writeString(dest, 21, this.adUnitId);
        ParcelWriter.writeStringList(dest, 22, this.categoryExclusions);
        ParcelWriter.writeInt(dest, 23, this.maxAdsPerPage);
        ParcelWriter.writeString(dest, 24, this.userAgentOverride);
        // Closes the header opened at startPos, so every field must be written before this call.
        ParcelWriter.finishObjectHeader(startPos, dest);
    }
}
