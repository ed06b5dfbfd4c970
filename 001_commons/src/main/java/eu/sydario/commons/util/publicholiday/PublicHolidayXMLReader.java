/*
 * Loads a country's public holiday definitions from a classpath XML file and turns them into
 * templates. The code walks the DOM root child by child. Its type attribute makes each element
 * child either a fixed template with a day and month, or a moveable template with a date provider
 * class built by name. The reader keeps no state between calls. Any failure along the way, from a
 * missing file to a bad number or an unknown class, leaves readXMLHolidayDefinitionForCountry as a
 * PublicHolidayXMLParseException naming the file.
 */
package eu.sydario.commons.util.publicholiday;

import eu.sydario.commons.util.publicholiday.dateprovider.PublicHolidayDateProvider;
import eu.sydario.commons.util.publicholiday.exception.PublicHolidayXMLParseException;
import eu.sydario.commons.util.publicholiday.holidaytemplate.FixedPublicHolidayTemplate;
import eu.sydario.commons.util.publicholiday.holidaytemplate.MoveablePublicHolidayTemplate;
import eu.sydario.commons.util.publicholiday.holidaytemplate.PublicHolidayTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

final class PublicHolidayXMLReader {
	
	/**
	 * The prefix and suffix surround the country code: for "cz" the resource name is
	 * public-holidays.cz.xml.
	 */
	public static final String XML_FILE_NAME = "public-holidays.";
	
	public static final String XML_FILE_SUFFIX = ".xml";	
	
	/**
	 * Subelement names read from a holiday element; each one that is read must occur exactly once
	 * below it.
	 */
	public static final String ELEMENT_NAME = "name";	
	
	public static final String ELEMENT_CODE = "code";	
	
	public static final String ELEMENT_DAY = "day";	
	
	public static final String ELEMENT_MONTH = "month";	
	
	public static final String ELEMENT_DATE_PROVIDER = "date-provider";	
	
	public static final String ATTR_TYPE = "type";	
	
	public static final String TYPE_FIXED = "fixed";	
	
	public static final String TYPE_MOVEABLE = "moveable";

	public List<PublicHolidayTemplate> readXMLHolidayDefinitionForCountry(String countryCode) throws PublicHolidayXMLParseException {		
		try {
			Document doc = getPublicHolidaysDocument(countryCode);
			return parsePublicHolidaysXML(doc);
		} catch (Exception ex) {
			throw new PublicHolidayXMLParseException("Can't parse XML file: "
					+ getXmlFileNameForCountry(countryCode) + " reason: " + ex.getMessage(), ex);
		}
	}

	private Document getPublicHolidaysDocument(String countryCode)
			throws ParserConfigurationException, SAXException,
			IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs are loaded while parsing
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The file is looked up with this class's class loader; if it is absent the stream is
		// null, parse rejects it, and the caller wraps that error.
		return builder.parse(this.getClass().getClassLoader().getResourceAsStream(getXmlFileNameForCountry(countryCode)));
	}

	private List<PublicHolidayTemplate> parsePublicHolidaysXML(
			Document doc) {
		List<PublicHolidayTemplate> result = new ArrayList<PublicHolidayTemplate>();

		NodeList publicHolidays = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < publicHolidays.getLength(); i++) {
			Node node = publicHolidays.item(i);
			// Only element children count, so whitespace text and comment nodes between holidays
			// are skipped; any element, whatever its tag, is taken as a holiday.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				PublicHolidayTemplate template = getPublicHolidayTemplate((Element) node);
				result.add(template);
			}
		}

		return result;
	}

	private String getXmlFileNameForCountry(String countryCode) {
		return XML_FILE_NAME + countryCode + XML_FILE_SUFFIX;
	}


	private PublicHolidayTemplate getPublicHolidayTemplate(Element publicHoliday) {
		String type = publicHoliday.getAttribute(ATTR_TYPE);

		// A missing type attribute or any value other than fixed or moveable stops the whole read.
		if (TYPE_FIXED.equals(type)) {
			return getFixedTypePublicHolidayTemplate(publicHoliday);
		} else if (TYPE_MOVEABLE.equals(type)) {
			return getMoveableTypePublicHolidayTemplate(publicHoliday);
		} else {
			throw new PublicHolidayXMLParseException(
					"Unsupported public holiday type: " + type);
		}
	}


	private FixedPublicHolidayTemplate getFixedTypePublicHolidayTemplate(Element publicHoliday) {
		String name = getStringValueFromElement(publicHoliday, ELEMENT_NAME);
		String code = getStringValueFromElement(publicHoliday, ELEMENT_CODE);
		int day = getIntValueFromElement(publicHoliday, ELEMENT_DAY);
		// Example: <day>24</day><month>12</month> yields DayAndMonth(24, 11).
		int month = getIntValueFromElement(publicHoliday, ELEMENT_MONTH);

		// months in the XML are 1-based, Calendar months are 0-based
		return new FixedPublicHolidayTemplate(name, code, new DayAndMonth(day, month - 1));
	}

	private MoveablePublicHolidayTemplate getMoveableTypePublicHolidayTemplate(Element publicHoliday) {
		String name = getStringValueFromElement(publicHoliday, ELEMENT_NAME);
		String code = getStringValueFromElement(publicHoliday, ELEMENT_CODE);
		String dateProviderClassName = getStringValueFromElement(publicHoliday, ELEMENT_DATE_PROVIDER);
		
		return new MoveablePublicHolidayTemplate(name, code, getPublicHolidayDateProvider(dateProviderClassName));
	}

	private PublicHolidayDateProvider getPublicHolidayDateProvider(String dateProviderClassName) {
		try {
			// The named class needs an accessible no-argument constructor and must implement
			// PublicHolidayDateProvider; a failed lookup, construction or cast is wrapped with the
			// class name.
			return (PublicHolidayDateProvider) Class.forName(dateProviderClassName).newInstance();
		} catch (Exception ex) {
			throw new PublicHolidayXMLParseException("Can't instantiate class: " + dateProviderClassName, ex);
		}
	}
	
	private String getStringValueFromElement(Element element, String subelementWithValueName) {
		// getElementsByTagName searches all descendants, not just direct children, so a same-named
		// element nested deeper also counts toward the one-match rule.
		NodeList nodes = element.getElementsByTagName(subelementWithValueName);
		if (nodes.getLength() == 1) {
			String value = nodes.item(0).getTextContent();

			if (value == null || value.isEmpty()) {
				throw new PublicHolidayXMLParseException(
						"Empty value of element name: " + subelementWithValueName);
			}

			return value;
		} else if (nodes.getLength() == 0) {
			throw new PublicHolidayXMLParseException(
					"Missing <public-holiday> subelement in XML, name: "
							+ subelementWithValueName);
		} else {
			throw new PublicHolidayXMLParseException(
					"Expected only one subelement of element <public-holiday> in XML with name: "
							+ subelementWithValueName);
		}
	}

	private int getIntValueFromElement(Element element, String subelementWithValueName) {
		// The text must be a plain integer with no surrounding whitespace; for example " 5" fails
		// with NumberFormatException.
		return Integer.parseInt(getStringValueFromElement(element, subelementWithValueName));
	}
}
