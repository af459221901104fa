/*
 * Carries a quick-start request between Android components as a Parcelable: email, unique ID,
 * model name, provider, ID token, access token, nonce, a terms-of-service flag and a license key.
 * The public constructor fills every field except the license key, which keeps its default until
 * setLicenseKey runs.
 */
package jp.calvavo.thebcm.data;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickStartRequest implements Parcelable {

    /**
     * The default value given to licenseKey on every new request.
     */
    public static final String LICENSE_KEY_FOR_WINDOWS = "LICENSE_KEY_PLACEHOLDER";

    /**
     * Provider strings; the constructor takes any string, so provider is not checked against
     * these.
     */
    public static final String PROVIDER_GOOGLE = "google";

    public static final String PROVIDER_MICROSOFT = "microsoft";

    public static final String PROVIDER_YAHOO = "yahoo";

    public static final Parcelable.Creator<QuickStartRequest> CREATOR
            = new Parcelable.Creator<QuickStartRequest>() {
        public QuickStartRequest createFromParcel(Parcel in) {
            return new QuickStartRequest(in);
        }

        public QuickStartRequest[] newArray(int size) {
            return new QuickStartRequest[size];
        }
    };
    private String email;
    private String uniqueId;
    private String modelName;
    private String provider;
    private String idToken;
    private String accessToken;
    private String nonce;
    private boolean termOfService;
    /**
     * Starts from the constant; the Parcel constructor overwrites it with the value read.
     */
    private String licenseKey = LICENSE_KEY_FOR_WINDOWS;

    /**
     * The read order must match writeToParcel: uniqueId, email, modelName, provider, idToken,
     * accessToken, nonce, a termOfService byte, then licenseKey.
     */
    protected QuickStartRequest(Parcel in) {
        uniqueId = in.readString();
        email = in.readString();
        modelName = in.readString();
        provider = in.readString();
        idToken = in.readString();
        accessToken = in.readString();
        nonce = in.readString();
        termOfService = in.readByte() != 0;
        licenseKey = in.readString();
    }

    /**
     * The argument order differs from the Parcel order: email comes first here, while uniqueId
     * comes first in the Parcel.
     */
    public QuickStartRequest(String email, String uniqueId, String modelName, String provider, String idToken, String accessToken, String nonce, boolean termOfService) {
        this.email = email;
        this.uniqueId = uniqueId;
        this.modelName = modelName;
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.nonce = nonce;
        this.termOfService = termOfService;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getNonce() {
        return nonce;
    }

    public String getProvider() {
        return provider;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isTermOfService() {
        return termOfService;
    }

    /**
     * Only accessToken, licenseKey, termOfService and uniqueId can change after construction.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setTermOfService(boolean termOfService) {
        this.termOfService = termOfService;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes uniqueId before email, the reverse of the constructor's argument order; the
        // Parcel constructor reads in this same order.
        dest.writeString(this.uniqueId);
        dest.writeString(this.email);
        dest.writeString(this.modelName);
        dest.writeString(this.provider);
        dest.writeString(this.idToken);
        dest.writeString(this.accessToken);
        dest.writeString(this.nonce);
        // Writes termOfService as a single byte, 1 or 0, between the nonce and the license key.
        dest.writeByte((byte) (termOfService ? 1 : 0));
        dest.writeString(this.licenseKey);
    }
}
