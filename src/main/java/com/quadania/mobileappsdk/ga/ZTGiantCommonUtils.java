package com.quadania.mobileappsdk.ga;

import android.content.Context;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.regex.Pattern;

public class ZTGiantCommonUtils {

    /**
     * The lowercase hex MD5 of the text's UTF-8 bytes, as the account server takes passwords.
     */
    public static String getMD5Str(String str) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * False, with a toast that says why, for an empty account or password, or a password that is
     * not 6 to 20 letters or digits.
     */
    public static boolean loginValidate(Context context, String account, String password) {
        if (account == null || account.equals("")) {
            Toast.makeText(context, "输入帐号不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (password == null || password.equals("")) {
            Toast.makeText(context, "输入密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!Pattern.compile("^[0-9a-zA-Z]{6,20}$").matcher(password).matches()) {
            Toast.makeText(context, "密码格式错误，请输入数字或者字母", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
