package cn.solbenix.hk.encrypt;

import android.util.Base64;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The tool class of AES encryption algorithm
 */
public class AES {
	//AES Apply the algorithm file settings: algorithm/mode/complement manner
	//ECB Mode
	public static final String CIPHER_ALGORITHM_ECB = "AES/ECB/PKCS5Padding";
	//CBC Mode, PKCS5 padding manner
	public static final String CIPHER_ALGORITHM_CBC_CS5 = "AES/CBC/PKCS5Padding";
	//CBC Mode, PKCS7 padding manner
	public static final String CIPHER_ALGORITHM_CBC_CS7 = "AES/CBC/PKCS7Padding";
	//CBC Mode, NoPadding manner
	private static final String  CIPHER_ALGORITHM_CBC_NoPadding = "AES/CBC/NoPadding";
	public static final String  KEY_ALGORITHM = "AES";

	public static byte[] encryptECB(String text,String key){
		byte[] raw = null;
		try{
			//Two-way encryption Cipher object
			Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);//"算法/模式/补码方式"
			//使用秘钥Create a specified secret key
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("utf-8"), KEY_ALGORITHM);
			//初始化 mode：加密  key：密钥
			cipher.init(Cipher.ENCRYPT_MODE,skeySpec);
			raw = cipher.doFinal(text.getBytes());
		}catch (Exception ex){
			System.out.println("encrypt Exception:"+ex.getMessage());
		}
		return raw;
	}

	public static byte[] encryptECBCS5(String text,String key){
		byte[] raw = null;
		try{
			//Two-way encryption Cipher object
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_ECB);//"算法/模式/补码方式"
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("utf-8"), KEY_ALGORITHM);
			//初始化 mode：加密  key：密钥
			cipher.init(Cipher.ENCRYPT_MODE,skeySpec);
			raw = cipher.doFinal(text.getBytes());
		}catch (Exception ex){
			System.out.println("encrypt Exception:"+ex.getMessage());
		}
		return raw;
	}

	public static byte[] encryptCBCCS5(String text,String key,String vi){
		byte[] raw = null;
		try{
			//Two-way encryption Cipher object
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC_CS5);//"算法/模式/补码方式"
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("utf-8"), KEY_ALGORITHM);
			IvParameterSpec iv = new IvParameterSpec(vi.getBytes("utf-8"));//Use CBC mode, you need an initialization vector iv
			//初始化 mode：加密  key：密钥
			cipher.init(Cipher.ENCRYPT_MODE,skeySpec,iv);
			raw = cipher.doFinal(text.getBytes("utf-8"));
		}catch (Exception ex){
			System.out.println("encrypt Exception:"+ex.getMessage());
		}
		return raw;
	}

	/**
	 * cbc cs7模式 加密
	 */
	public static byte[] encryptCBCCS7(String stringToEncode, String key, String iv) {
		byte[] raw = null;
		try {
			//注册BouncyCastle provider，以支持AES/CBC/PKCS7Padding
			Security.addProvider(new BouncyCastleProvider());
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
			byte[] clearText = stringToEncode.getBytes("UTF8");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("utf-8"));
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC_CS7);

			//初始化cipher
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

			//加密
			raw = cipher.doFinal(clearText);
		} catch (Exception ex) {
			System.out.println("encrypt Exception:"+ex.getMessage());
		}

		return raw;
	}

	/**
	 * AES 加密操作
	 *
	 * @param stringToEncode 待加密内容
	 * @param key            密码
	 * @param iv             向量
	 * @return 返回Base64转码后的加密数据
	 */
	public static String encryptCBCCS7ByBase64(String stringToEncode, String key, String iv) {
		byte[] raw = encryptCBCCS7(stringToEncode, key, iv);
		//convert to base64
		return enCodeByBase64(raw);
	}

	public static byte[] encryptECBNoP(String text, String key, String vi) {
		byte[] raw = null;
		try{
			//Two-way encryption Cipher object
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC_NoPadding);//"算法/模式/补码方式"
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("utf-8"), KEY_ALGORITHM);
			IvParameterSpec iv = new IvParameterSpec(vi.getBytes("utf-8"));
			//初始化 mode：加密  key：密钥
			cipher.init(Cipher.ENCRYPT_MODE,skeySpec,iv);
			raw = cipher.doFinal(text.getBytes("utf-8"));
		}catch (Exception ex){
			System.out.println("encrypt Exception:"+ex.getMessage());
		}
		return raw;
	}

	public static String enCodeByBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	public static String decryptByAESBase64(String resStr,String algorithm,String key,String vi){
		byte[] encryptedStr = Base64.decode(resStr,Base64.DEFAULT);
		String decryptedStr = decryptByAES(encryptedStr,algorithm,key,vi);
		return decryptedStr;
	}

	public static String decryptByAES(byte[] encrypted,String algorithm,String key,String vi){
		try {
			byte[] raw = key.getBytes("utf-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance(algorithm);
			//有向量时使用向量iv初始化（CBC模式）
			if(vi!=null &&!vi.isEmpty()) {
				IvParameterSpec iv = new IvParameterSpec(vi.getBytes("utf-8"));
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			}else{
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			}
			byte[] original = cipher.doFinal(encrypted);
			String originalString = new String(original,"utf-8");
			return originalString;
		} catch (Exception ex) {
			System.out.println("decrypt Exception:"+ex.getMessage());
		}
		return "";
	}

}
