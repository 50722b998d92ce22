/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding: doEncrypt returns Base64
 * text and doDecrypt returns plain text. Both public methods first call setupAesCipher, which
 * rebuilds the shared _aesCipher field from a PBKDF2-derived key and the fixed IV, and then run a
 * single doFinal. Any failure gives an empty string instead of an exception.
 */
package com.dravalix.Encryption;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption 
{
	final String initVector = "000102030405060708090A0B0C0D0E0F";
	final int _keyLengthInBits = 128;
	Cipher _aesCipher;
	byte[] LastEncrypted;
	
    public Encryption() { }
    	 
    public String EncryptPass(String Password)
    {
    	
    	return "";
    	
    }
    
    private boolean setupAesCipher(int _EncryptMode)
	{
    	boolean Success=false;
    	
    	try
    	{	    	
    		_aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    	
	    	byte[] _salt = TextUtils.HexStringToByteArray("02019203040506094819");
	    	// 25 iterations and a 16-byte output give a 128-bit AES key.
	    	byte[] _derivedKey = PBKDF2.deriveKey("PASSPHRASE_PLACEHOLDER".getBytes(), _salt, 25, 16);
	    	
	    	SecretKeySpec _aesSpec = new SecretKeySpec(_derivedKey,"AES");
	    		        	
	    	byte[] _initializationVector = TextUtils.HexStringToByteArray(initVector);
	    	
	        IvParameterSpec _ivSpec = new IvParameterSpec(_initializationVector);
	        
	        _aesCipher.init(_EncryptMode,_aesSpec,_ivSpec);
	        
	        Success = true;
	        
    	}
    	catch(Exception Ex)
    	{
    		
    		
    	}
    	
    	return Success;
    	
	}
	
	public String doEncrypt(String _toBeEncrypted)
	{
		
		String Encrypted="";
		
		// 32 hex characters make the 16-byte IV that AES-CBC requires.
		if (initVector.length() != 32) { return Encrypted; }
		
		if (!setupAesCipher(Cipher.ENCRYPT_MODE)) { return Encrypted; }
		
		// getBytes and new String both use the platform default charset, so a round trip restores
		// the text only when both sides share that charset.
		byte[] _toBeEncryptedBytes = _toBeEncrypted.getBytes();
		
		try 
		{

            byte[] enc = _aesCipher.doFinal(_toBeEncryptedBytes);
            Encrypted = Base64.encode(enc);
		    
		    
		} 
		catch (Exception ex) { }
		
		return Encrypted;
		
	}
	
	public String doDecrypt(String _toBeDecrypted)
	{
		
		String _Decrypted="";
		
		if (initVector.length() != 32) { return _Decrypted; }
		
		if (!setupAesCipher(Cipher.DECRYPT_MODE)) { return _Decrypted; }
		
		try
		{
			byte [] _encryptedBytes = Base64.decode(_toBeDecrypted);
			
			byte[] _dec = _aesCipher.doFinal(_encryptedBytes);
			
			_Decrypted = new String(_dec);
			
		}
		catch(Exception Ex)
		{
			
		}
		
		return _Decrypted;
		
	}
	
 }
