// Stand-in for the LeanCloud SDK (in-process backend): a row of "_User". Sign-up refuses a taken
// username (202); log-in answers 211 for an unknown username and 210 for a wrong password. The
// password is kept by Backend, never as a readable field. The signed-up or logged-in user is the
// current user until logOut, and is a live object: its saves go to the store.
package com.avos.avoscloud;

import java.util.Map;

/**
 * Keeps the current user only in a static field, which logOut and Backend.reset clear, whereas the
 * LeanCloud SDK also stores the logged-in user on the device, so there getCurrentUser still
 * returns that user after the app restarts.
 */
public class AVUser extends AVObject {
    static final String CLASS_NAME = "_User";

    private String password;

    public AVUser() {
        super(CLASS_NAME);
    }

    public static AVUser getCurrentUser() {
        return Backend.currentUser;
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<>(CLASS_NAME);
    }

    public static void logOut() {
        Backend.currentUser = null;
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void signUpInBackground(final SignUpCallback callback) {
        Backend.async(() -> {
            String username = getString("username");
            if (username == null || username.isEmpty()) {
                throw new AVException(AVException.USERNAME_MISSING, "Username is missing or empty.");
            }
            if (password == null || password.isEmpty()) {
                throw new AVException(AVException.PASSWORD_MISSING, "Password is missing or empty.");
            }
            if (findRow(username) != null) {
                throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
            }
            saveNow();
            Backend.passwords.put(getObjectId(), password);
            password = null;
            Backend.currentUser = this;
            return null;
        }, (r, e) -> callback.done(e));
    }

    public static void logInInBackground(final String username, final String password,
                                         final LogInCallback<AVUser> callback) {
        Backend.async(() -> {
            Map<String, Object> row = findRow(username);
            if (row == null) {
                throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user.");
            }
            if (!password.equals(Backend.passwords.get(row.get("objectId")))) {
                throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
            }
            AVUser user = new AVUser();
            user.load(row);
            Backend.currentUser = user;
            return user;
        }, callback::done);
    }

    public void updatePasswordInBackground(final String oldPassword, final String newPassword,
                                           final UpdatePasswordCallback callback) {
        Backend.async(() -> {
            Backend.row(CLASS_NAME, getObjectId());
            if (!oldPassword.equals(Backend.passwords.get(getObjectId()))) {
                throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The old password is wrong.");
            }
            Backend.passwords.put(getObjectId(), newPassword);
            return null;
        }, (r, e) -> callback.done(e));
    }

    private static Map<String, Object> findRow(String username) {
        for (Map<String, Object> row : Backend.table(CLASS_NAME).values()) {
            if (username.equals(row.get("username"))) {
                return row;
            }
        }
        return null;
    }
}
