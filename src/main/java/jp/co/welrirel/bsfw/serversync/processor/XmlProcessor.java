/*
 * Base for recursive pull parsing: parseBytes wraps a byte range and hands the parser to
 * parseXml2, which walks events and calls overridable hooks. Subclasses state what they expect
 * through getChildTypes (element name to factory code), getElementAttributes (element name to
 * attribute map) and getValues (element name to text). Hooks that return false let the generic
 * handling run. A child element listed in getChildTypes is read by a fresh processor from the same
 * parser, which is then passed to onChildParsed.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xmlファイルの共通解析処理クラス
 * 
 */
public abstract class XmlProcessor {
	/**
	 * 解析元のバイナリデータ配列
	 */
	protected byte[] data = null;
	/**
	 * バイナリデータ配列のオフセット地点
	 */
	protected int offset = -1;
	/**
	 * バイナリデータ配列の長さ
	 */
	protected int length = -1;
	/**
	 * xmlの階層の深さを獲得する
	 */
	private int baseDepth = 0;

	/**
	 * baseDepth is the parser depth when this processor began; a child started at depth 3 sees an
	 * element at depth 4 as 1.
	 */
	public int toRelativeDepth(int depth) {
		return depth - baseDepth;
	}

	public abstract void reset();

	/**
	 * Keeps every key but nulls its value. Putting to an existing key is no structural change, so
	 * the iteration stays valid.
	 */
	protected void clearValues(HashMap values) {
		Iterator keys = values.keySet().iterator();
		while (keys.hasNext()) {
			values.put(keys.next(), null);
		}
	}

	public abstract boolean process(Context context, DownloadCallbackList callback);

	
	/**
	 * parseAttributes stops at the first attribute for which this returns false.
	 */
	public boolean validateAttribute(String elementName, String attrName, String attrValue, int depth) {
		return true;
	}

	public boolean onChildParsed(String elementName, XmlProcessor child) {
		return true;
	}
	
	/**
	 * Returning true skips the root-tag check, so this end tag cannot end the loop.
	 */
	protected boolean onEndTag(XmlPullParser parser) throws XmlParseException {
		return false;
	}
	
	/**
	 * Returning true skips storing the text into getValues.
	 */
	protected boolean onText(XmlPullParser parser, String curElem) {
		return false;
	}
	
	/**
	 * Returning true marks the start tag as handled and skips child dispatch and attribute
	 * parsing.
	 */
	protected boolean onStartTag(XmlPullParser parser) throws XmlParseException {
		return false;
	}

	public HashMap getChildTypes() {
		return null;
	}

	protected boolean onStartDocument(XmlPullParser parser) {
		return false;
	}

	protected boolean onEndDocument(XmlPullParser parser) {
		return false;
	}

	public HashMap getElementAttributes() {
		return null;
	}

	/**
	 * Fills attrMap in place, only for names it already holds. A count mismatch or an unknown name
	 * is just logged.
	 */
	protected boolean parseAttributes(XmlPullParser parser, HashMap attrMap) {
		if (attrMap != null) {
			boolean isValidXml = false;
			int attrCount = attrMap.size();
			int givenCount = parser.getAttributeCount();
			if (givenCount != attrCount) {
				ErrorReportLogger.logError("ERROR", "INVALID ATTRIBUTE COUNT: expected=" + attrCount + ", given=" + givenCount);
			}

			for (int i = 0; i < givenCount; i++) {
				String attrName = parser.getAttributeName(i);
				String attrValue = parser.getAttributeValue(i);
				ErrorReportLogger.logVerbose("parseAttribute()", "attribute: in " + parser.getName() + " : " + attrName + "=" + attrValue);

				if (!validateAttribute(parser.getName(), attrName, attrValue, parser.getDepth())) {
					ErrorReportLogger.logError("parseAttribute()", "Invalid attribute : element=" + parser.getName() + ", attrName=" + attrName
							+ ", attrValue=" + attrValue + ", depth=" + parser.getDepth());
					return false;
				}

				if (attrMap.containsKey(attrName)) {
					attrMap.put(attrName, attrValue);
				} else {
					ErrorReportLogger.logError("parseAttribute()", "Unexpected attribute " + attrName);
				}
			}

			return isValidXml;
		}
		return true;
	}

	private ByteArrayInputStream input;

	public boolean parseBytes(byte[] data, int offset, int length) {
		boolean isSuccess = false;
		// Rejects a negative offset or length or a range past the array: with data length 10,
		// offset 4 and length 7, 11 > 10 returns false.
		if ((offset < 0) || (length < 0) || (data.length < (offset + length))) {
			return isSuccess;
		}
		input = new ByteArrayInputStream(data, offset, length);
		XmlPullParserFactory pullFactory;
		try {
			pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullFactory.newPullParser();
			parser.setInput(input, null);

			// These fields are set only while parseXml2 runs, then restored to null and -1.
			this.data = data;
			this.offset = offset;
			this.length = length;
			pullFactory.setNamespaceAware(false);
			isSuccess = parseXml2(parser);
			this.data = null;
			this.offset = -1;
			this.length = -1;

		} catch (XmlPullParserException e) {
			ErrorReportLogger.logError(getClass().getName(), "cannot get the instance of XmlPullParser.");
			e.printStackTrace();
		}

		return isSuccess;
	}

	public boolean parseXml2(XmlPullParser parser) {

		boolean isSuccess = false;

		// Clears the last parse and seeds value keys before any text event.
		resetValues();
		// For a child, the parser sits on the child's start tag here, so this is that tag's depth.
		baseDepth = parser.getDepth();

		try {
			HashMap elementAttributes = this.getElementAttributes();
			if(null != elementAttributes) {
				ErrorReportLogger.logVerbose("parseXml", this.getClass().getName()+": "+this.getElementAttributes().toString());
			}
			String curElem = null;
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					System.out.println("Start document");
					onStartDocument(parser);
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					System.out.println("End document");
					onEndDocument(parser);
				} else if (eventType == XmlPullParser.START_TAG) {
					curElem = parser.getName();

					ErrorReportLogger.logVerbose(this.toString() + "parseXml", "Start tag " + curElem);
					if (!onStartTag(parser)) {
						HashMap childTypes = getChildTypes();
						// Child types are checked before attribute maps; an element in both is
						// parsed only as a child.
						if (childTypes != null && childTypes.containsKey(curElem)) {
							int processorType = ((Integer) childTypes.get(curElem)).intValue();
							XmlProcessor processor = ProcessorFactory.create(processorType);
							if (processor != null) {
								// The child's loop starts on this same START_TAG and consumes
								// events through its root end tag. The parent's next() then
								// resumes after it.
								processor.parseXml2(parser);
								onChildParsed(curElem, processor);
							}
						} else if (elementAttributes != null && elementAttributes.containsKey(curElem)) {
							HashMap attrMap = (HashMap) elementAttributes.get(curElem);
							parseAttributes(parser, attrMap);

						} else {
							// No attributes nor child element nodes are expected.
							ErrorReportLogger.logVerbose(this.toString() + "parseXml()", "A tag without attributes found : " + curElem);
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					System.out.println("End tag " + parser.getName());
					if (!onEndTag(parser)) {
						String rootTag = getRootTag();
						// Only the root end tag ends the loop. Other end tags clear curElem, so
						// text after them is not stored under the closed element.
						if (rootTag != null && rootTag.equals(parser.getName())) {
							// If current element was expected root xml tag, we return true to parent caller function to continue reading different tag.
							isSuccess = true;
							break;
						}
						curElem = null;
					} else {
						curElem = null;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if (onText(parser, curElem))
						;
					else {
						HashMap values = getValues();
						if (values != null && values.containsKey(curElem)) {
							(getValues()).put(curElem, parser.getText());
							System.out.println("Text: " + parser.getText());
						}
					}
				}

				eventType = parser.next();
			}

			// Breaking at the root end tag and reaching document end both report success; only a
			// caught exception leaves false.
			isSuccess = true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	public abstract void resetValues();

	public abstract int getType();

	public HashMap getValues() {
		return null;
	}

	/**
	 * With null, the loop runs to document end.
	 */
	public String getRootTag() {
		return null;
	}
}
