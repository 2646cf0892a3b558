package com.taltevel.helper.collect;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

	/**
	 * AES加密
	 *
	 * @param data
	 *            需要加密的内容
	 * @param key
	 *            加密秘钥
	 * @return 返回Base64转码后的加密数据
	 */

	public static String Encrypt(String data, String key) throws Exception {
		String result = null;
		if (key == null){
			System.out.print("Key为空null");
		} else if (key.length() != 16){
			System.out.print("Key长度不是16位");
		}else {

			byte[] raw = key.getBytes();
			SecretKeySpec secretKey = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			byte[] encrypted = cipher.doFinal(data.getBytes());
			result = Base64.encodeToString(encrypted, Base64.DEFAULT);// 此处使用BASE64做转码功能
		}
		return result;

	}

	/**
	 * AES解密
	 *
	 * @param data
	 *            待解密内容
	 * @param key
	 *            解密密钥
	 * @return 解密后数据
	 */
	public static String Decrypt(String data, String key) throws Exception {
		try {
			String result = null;
			if (key == null) {
				System.out.print("Key为空null");
				return null;
			}
			// 判断Key是否为16位
			if (key.length() != 16) {
				System.out.print("Key长度不是16位");
				return null;
			}
			byte[] raw = key.getBytes("ASCII");
			SecretKeySpec secretKey = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			byte[] encrypted1 = Base64.decode(data,Base64.DEFAULT);// 先用Base64解码

			try {
				byte[] original = cipher.doFinal(encrypted1);
				result = new String(original);
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}
			return result;
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return null;
		}
	}
}
