package storage.encrypted;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import reporting.ErrorCode;
import reporting.ErrorReporter;
import reporting.ErrorType;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import crypto.CipherHelper;

import errors.ErrorDetails;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stores a string as encrypted data in shared preferences.
 */
public final class EncryptedStore {

    public final SharedPreferences prefs;
    public final CipherHelper cipher;

    public EncryptedStore(Context context) {
        // Only this app can read the file.
        prefs = context.getSharedPreferences("odt_storage", Context.MODE_PRIVATE);
        cipher = new CipherHelper();
    }

    /**
     * Returns the decrypted string stored in the internal storage or an
     * empty string if none is stored or it could not be decrypted.
     */
    public String load() {
        final String encodedData = prefs.getString("odt", null);
        if (!TextUtils.isEmpty(encodedData)) {
            try {
                // The stored value is a JSON array of [Base64 IV, encrypted data]. This order must
                // match save().
                final JSONArray array = new JSONArray(encodedData);
                final String iv = array.getString(0);
                final String data = array.getString(1);
                // The IV must be encoded with the same flags in CipherHelper.
                return cipher.decrypt(data, Base64.decode(iv, Base64.DEFAULT));
            } catch (IOException |
                    JSONException |
                    InvalidAlgorithmParameterException |
                    NoSuchAlgorithmException |
                    NoSuchPaddingException |
                    InvalidKeyException e) {
                // Any failure is reported and falls through to return "". The stored value is not
                // removed, so every later load fails the same way.
                ErrorReporter.report(
                        ErrorType.ENCRYPTION_EXCEPTION,
                        ErrorDetails.from(e, ErrorCode.FAILED_EXTRACT_ENCRYPTED_DATA)
                );
            } catch (Exception e) {
                ErrorReporter.report(
                        ErrorType.ENCRYPTION_EXCEPTION,
                        ErrorDetails.from(e, ErrorCode.FAILED_EXTRACT_ENCRYPTED_DATA)
                );
            }
        }

        // Callers get "" both when nothing is stored and when decryption fails, and cannot tell
        // the two apart.
        return "";
    }

    /**
     * Saves the provided string to the internal storage.
     */
    public void save(String toStore) {
        try {
            final Pair<String, String> encryptedData = cipher.encrypt(toStore);
            final JSONArray array = new JSONArray();
            // Save the initialization vector and the data.
            array.put(encryptedData.first).put(encryptedData.second);
            // apply() writes in the background. If encryption fails before this line, the previous
            // value stays stored.
            prefs.edit().putString("odt", array.toString()).apply();
        } catch (IOException |
                InvalidAlgorithmParameterException |
                NoSuchAlgorithmException |
                NoSuchPaddingException |
                InvalidKeyException e) {
            ErrorReporter.report(
                    ErrorType.ENCRYPTION_EXCEPTION,
                    ErrorDetails.from(e, ErrorCode.FAILED_STORE_ENCRYPTED_DATA)
            );
        } catch (Exception e) {
            ErrorReporter.report(
                    ErrorType.ENCRYPTION_EXCEPTION,
                    ErrorDetails.from(e, ErrorCode.FAILED_STORE_ENCRYPTED_DATA)
            );
        }
    }
}
