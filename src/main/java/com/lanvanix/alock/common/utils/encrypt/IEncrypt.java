/*
 * Declares byte-array transforms, one method for each direction: encrypting and decrypting.
 */
package com.lanvanix.alock.common.utils.encrypt;

public interface IEncrypt {
  public byte[] encrypt(byte[] data);

  public byte[] decrypt(byte[] data);
}
