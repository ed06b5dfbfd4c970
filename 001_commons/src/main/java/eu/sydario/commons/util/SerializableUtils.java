/*
 * Converts objects to and from strings in three formats, each with a pair of static methods:
 * java.beans XML, flexjson JSON, and Java serialization encoded as Base64. Each deserialize method
 * reads the output of its matching serialize method, and all three reject a null string with a
 * logged IllegalArgumentException. XML output can register the nested delegate so that chosen enum
 * classes are written as valueOf calls by name. Binary failures come out as the nested
 * SerializationException.
 */
package eu.sydario.commons.util;

import eu.sydario.commons.exception.ApplicationException;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;

public class SerializableUtils {

    // LOGGER
    private static Logger log = Logger.getLogger(SerializableUtils.class);
    /**
     * Shared message for the null-input check at the start of all three deserialize methods.
     */
    private static final String ERR_MSG = "Can't deserialize. String is null";

    private SerializableUtils(){
    }

    public static String serializeToXmlString(Object object) {
        // Passing null registers no enum delegates.
        return serializeToXmlString(object, null);
    }

    /**
     * XML serialization.
     * @param object Serialized object.
     * @param enumClasses enum classes serialized by their name, may be null
     * @return serialized object in string.
     */
    public static String serializeToXmlString(Object object, List<Class> enumClasses) {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream bufOutputStream = new BufferedOutputStream(byteOutputStream);
        XMLEncoder xmlEncoder = new XMLEncoder(bufOutputStream);
        // Each listed class gets the delegate, so its constants are written as Class.valueOf(name)
        // expressions; a null list skips this step.
        if (enumClasses != null) {
            for (Class clazz : enumClasses) {
                xmlEncoder.setPersistenceDelegate(clazz, new CustomEnumPersistenceDelegate());
            }
        }
        xmlEncoder.writeObject(object);
        // Closing flushes the encoder and the buffered stream into the byte array, so the string
        // must be read only after this call.
        xmlEncoder.close();

        String srlzString = null;
        try {
            // UTF-8 here matches the encoding deserializeFromXmlString uses to turn the string
            // back into bytes.
            srlzString = byteOutputStream.toString("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported
        }
        return srlzString;
    }

    /**
     * XML deserialization
     * @param string XML string serialized by {@link #serializeToXmlString(java.lang.Object)  }
     * @return Deserialized object
     */
    public static Object deserializeFromXmlString(String string) {
        if (string == null) {
            log.error(ERR_MSG);
            throw new IllegalArgumentException(ERR_MSG);
        }
        byte[] bytes = null;
        try {
            bytes = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            bytes = new byte[0];
        }
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
        BufferedInputStream bufInputStream = new BufferedInputStream(byteInputStream);
        XMLDecoder xmlDecoder = new XMLDecoder(bufInputStream);
        // Only the first object in the document is read and returned.
        Object result = xmlDecoder.readObject();
        xmlDecoder.close();
        return result;
    }

    /**
     * JSON serialization
     * @param object Serialized object
     * @return Object in JSON format
     */
    public static String serializeToJsonString(Object object) {
        JSONSerializer jsonSerializer = new JSONSerializer();
        // deepSerialize includes nested collections, which flexjson's plain serialize would leave
        // out.
        return jsonSerializer.deepSerialize(object);
    }

    /**
     * JSON deserialization
     * @param string JSON string serialized by {@link #serializeToJsonString(java.lang.Object)  }
     * @return Deserialized object
     */
    public static Object deserializeFromJsonString(String string) {
        if (string == null) {
            log.error(ERR_MSG);
            throw new IllegalArgumentException(ERR_MSG);
        }
        JSONDeserializer jsonDeserializer = new JSONDeserializer();
        return jsonDeserializer.deserialize(string);
    }

    /**
     * Binary serializtion
     * @param object Serialized object
     * @return Base64 encoded string
     */
    public static String serializeToBinaryString(Object object) {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream);
            // The object and everything it references must be serializable; otherwise writeObject
            // throws an IOException, which is logged and rethrown as SerializationException.
            objectOutputStream.writeObject(object);
            objectOutputStream.close();
        } catch (IOException ex) {
            LogMF.error(log, ex, "Can't serialize (object={0})", new Object[] { object });
            throw new SerializationException("Can't serialize object to string", ex);
        }
        // Base64 output contains only ASCII, so building the String with the default charset keeps
        // it intact.
        return new String(Base64.encodeBase64(byteOutputStream.toByteArray()));
    }

    /**
     * Deserialize of object previously written into String with {@link #serializeToBinaryString(java.lang.Object)}
     * @param string String representation of the object
     * @return deserilized object
     */
    public static Object deserializeFromBinaryString(String string) {
        if (string == null) {
            log.error(ERR_MSG);
            throw new IllegalArgumentException(ERR_MSG);
        }
        // Reverses the Base64 step of serializeToBinaryString before the object stream is read.
        byte[] bytes = Base64.decodeBase64(string.getBytes());
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
        Object result = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteInputStream);
            result = objectInputStream.readObject();
            objectInputStream.close();
        } catch (IOException ex) {
            LogMF.error(log, ex, "Can't deserialize object from string={0}", new Object[] { string });
            throw new SerializationException("Can't deserialize object from string", ex);
        } catch (ClassNotFoundException ex) {
            LogMF.error(log, ex, "Can't deserialize object from string={0}", new Object[] { string });
            throw new SerializationException("Can't deserialize object from string", ex);
        }
        return result;
    }

    /**
     * Custom Enum delegate for XMLEncoder that writes enums as valueOf calls with their name
     *
     */
    private static class CustomEnumPersistenceDelegate extends PersistenceDelegate {
        /**
         * Reports a match only for the very same reference; an enum constant rebuilt through
         * valueOf is that same object.
         */
        @Override
        protected boolean mutatesTo(Object oldInstance, Object newInstance) {
            return oldInstance == newInstance;
        }

        @Override
        protected Expression instantiate(Object oldInstance, Encoder out) {
            Enum e = (Enum) oldInstance;
            // Example: a constant RED of an enum Color becomes the expression Color.valueOf("RED")
            // in the XML.
            return new Expression(e, e.getClass(), "valueOf", new Object[] { e.name() });
        }
    }

    /**
     * Exception thrown by methods in {@link SerializableUtils} class.
     */
    public static class SerializationException extends ApplicationException {

        private static final long serialVersionUID = 1L;

        /**
         * Used by both binary methods, with the underlying IOException or ClassNotFoundException
         * as the cause.
         */
        public SerializationException(String message, Throwable cause) {
            super(message, cause);
        }

        public SerializationException(String message) {
            super(message);
        }
    }
}
