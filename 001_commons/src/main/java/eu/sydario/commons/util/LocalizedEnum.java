package eu.sydario.commons.util;

/**
 * A value that exposes a message-bundle key and a name for localized display.
 */
public interface LocalizedEnum {

	/**
	 * key to message bundle of it's base name and it's name method return value
	 * e.g: <i>myapp.dto.exampleEnum.XYZ</i> <br>
	 * bundle basename: <i>myapp.dto.localizedEnums</i> <br>
	 */
	public String getMsgBundleKey();

	/**
	 * name, usually same as this.toString(), but not necessarily
	 */
	public String getName();
}
