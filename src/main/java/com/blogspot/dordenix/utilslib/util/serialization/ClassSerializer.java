/*
 * Turns a Serializable object into a byte array with standard Java object serialization and reads
 * one back, casting the result to the type parameter without any runtime check.
 */
package com.blogspot.dordenix.utilslib.util.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class ClassSerializer<T extends Serializable> {

	public byte[] toBytes(T object) throws IOException {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    ObjectOutput out = new ObjectOutputStream(bos);
	    out.writeObject(object);
	    byte[] rv = bos.toByteArray();
	    out.close();
	    bos.close();
	    return rv;
	}

	@SuppressWarnings("unchecked")
	public T fromBytes(byte[] bytes) throws IOException {
		try {
		    ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		    T rv = (T)in.readObject();
		    in.close();
		    return rv;
		} catch (ClassNotFoundException e) {
			// A class that cannot be resolved while reading is rethrown unchecked, so callers only
			// have to handle IOException.
			throw new RuntimeException(e);
		}
	}

}
