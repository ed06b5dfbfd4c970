/*
 * Round-trips values through XML, JSON and binary string serialization and checks how each reader
 * treats null and unreadable input.
 */
package eu.sydario.commons.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.sydario.commons.util.SerializableUtils.SerializationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SerializableUtilsTest {

	@Test
	public void roundTripsXmlJsonAndBinary() {
		List<Object> value = new ArrayList<Object>(asList("a", SortOrder.DESC));
		// The enum class is passed along, and the XML is expected to record DESC through a valueOf
		// method call.
		String xml = SerializableUtils.serializeToXmlString(value, Collections.<Class>singletonList(SortOrder.class));
		assertTrue(xml, xml.contains("method=\"valueOf\""));
		assertEquals(value, SerializableUtils.deserializeFromXmlString(xml));

		List<String> strings = asList("x", "y");
		assertEquals(strings, SerializableUtils.deserializeFromJsonString(SerializableUtils.serializeToJsonString(strings)));

		assertEquals(value, SerializableUtils.deserializeFromBinaryString(SerializableUtils.serializeToBinaryString(value)));
	}

	@Test
	public void refusesNullAndUnreadableInput() {
		// Each pass calls one reader with null; a normal return reaches the AssertionError, which
		// the IllegalArgumentException catch does not swallow.
		for (int kind = 0; kind < 3; kind++) {
			try {
				if (kind == 0) SerializableUtils.deserializeFromXmlString(null);
				if (kind == 1) SerializableUtils.deserializeFromJsonString(null);
				if (kind == 2) SerializableUtils.deserializeFromBinaryString(null);
				throw new AssertionError("accepted null, kind " + kind);
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			// Input that the binary reader cannot turn into an object must end in
			// SerializationException.
			SerializableUtils.deserializeFromBinaryString("bm90IGFuIG9iamVjdA==");
			throw new AssertionError("read an unreadable string");
		} catch (SerializationException expected) {
		}
	}
}
