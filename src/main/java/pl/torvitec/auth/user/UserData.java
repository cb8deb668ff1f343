package pl.torvitec.auth.user;

import com.google.gson.annotations.SerializedName;

/**
 * The user as the OpenID userinfo endpoint describes them, read from its JSON with Gson.
 * {@code new UserData(false)} stands for "no user signed in": all its fields are null.
 */
public class UserData {

    /**
     * True for data that came from the userinfo endpoint; not part of its JSON.
     */
    protected transient boolean authorized;

    @SerializedName("sub")
    protected String userId;

    @SerializedName("preferred_username")
    protected String userName;

    @SerializedName("name")
    protected String name;

    @SerializedName("email")
    protected String email;

    /**
     * Used by Gson when the userinfo response is read, which only happens for a signed-in user.
     */
    protected UserData() {
        this(true);
    }

    public UserData(boolean authorized) {
        this.authorized = authorized;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
