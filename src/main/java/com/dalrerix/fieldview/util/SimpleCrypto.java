/*
 * Decrypts hex-encoded AES ciphertext with a raw key, using toByteArray to turn the hex text into
 * bytes before handing them to the cipher.
 */
package com.dalrerix.fieldview.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {

    public static String decryptString(byte[] encryptionKey, String encryptedString) {
        // Any failure, from bad hex to a wrong key or padding, is printed and this fixed text is
        // returned instead of an exception being thrown.
        String decryptedResults = "Error decrypting";
        try {
            //convert the encryptedString to a byte array
            byte[] encrypted_byte_array = toByteArray(encryptedString);

            //create our secret key
            SecretKeySpec skeySpec = new SecretKeySpec(encryptionKey, "AES");
            //initialize the cipher
            Cipher cipher = Cipher.getInstance("AES");
            //decrypt
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decrypted = cipher.doFinal(encrypted_byte_array);
            //return as a string.
            return new String(decrypted);
        }catch(Exception e){
            e.printStackTrace();
        }
        return decryptedResults;
    }

    public static byte[] toByteArray(String text)
    {
        byte[] rawKeyData = new byte[text.length()/2];
        for (int i = 0;i < rawKeyData.length;i++)
        {
            int index = i * 2;
            // Each pair of characters is read as one base-16 value and cast to a byte, so "0aff"
            // gives 10 then 255, which is stored as -1; an odd final character is ignored.
            int v = Integer.valueOf(text.substring(index, index + 2), 16).intValue();
            rawKeyData[i] = (byte)v;
        }
        return rawKeyData;
    }

}
