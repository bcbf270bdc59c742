/*
 * Base64-decodes and AES-decrypts server response text. A caller-chosen index picks one of sixteen
 * keys, and every call uses the same IV with CBC mode and PKCS7 padding through
 * AES.decryptByAESBase64.
 */
package cn.solbenix.hk.encrypt;

/**
 * 接口返回数据解密
 * */
public class EncryptUtil {

    //解密用的key，按下标选取
    String[] key = {
            "PLACEHOLDER_K_00",
            "PLACEHOLDER_K_01",
            "PLACEHOLDER_K_02",
            "PLACEHOLDER_K_03",
            "PLACEHOLDER_K_04",
            "PLACEHOLDER_K_05",
            "PLACEHOLDER_K_06",
            "PLACEHOLDER_K_07",
            "PLACEHOLDER_K_08",
            "PLACEHOLDER_K_09",
            "PLACEHOLDER_K_10",
            "PLACEHOLDER_K_11",
            "PLACEHOLDER_K_12",
            "PLACEHOLDER_K_13",
            "PLACEHOLDER_K_14",
            "PLACEHOLDER_K_15"
    };
    /**
     * The IV is 16 UTF-8 bytes, which is the AES block size that IvParameterSpec needs for CBC.
     * The same IV is used with every key.
     */
    String iv = "1234567890123456";

    //输入0-15的数字，返回对应key
    String getAesKey(int y){
        // Valid indexes are 0 to 15. Any other value throws ArrayIndexOutOfBoundsException before
        // any decryption starts.
        return key[y];
    }

    public String decrypt(String result, int y) {
        String _key = getAesKey(y);
        String strDe = null;
        String algorithm = AES.CIPHER_ALGORITHM_CBC_CS7;
        // When decoding or decryption fails, AES.decryptByAES catches the exception and returns an
        // empty string, so callers get "" rather than null or an exception.
        strDe = AES.decryptByAESBase64(result, algorithm, _key, iv);
        return strDe;
    }

}
