/*
 * Asks a firmware server for the software list over an HTTPS POST and hands the XML reply to an
 * SDDlListProcessor, returning a SyncState with a primary and a secondary code. checkFirmware
 * builds a form body with the IMEI when available plus the device id or serial, and sends it
 * through SyncHttpConnection. It requires HTTP 200 and an XML content type, then reads the body
 * into memory in 2048-byte chunks before parsing. Between stages, checkServiceStatus asks the
 * SCStatusMonitor singleton whether everything was cancelled. A cancel ends the check with
 * 180/80001 and closes an open body stream.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.co.welrirel.bsfw.serversync.processor.ProcessorFactory;
import jp.co.welrirel.bsfw.serversync.processor.SDDlListProcessor;
import jp.co.welrirel.bsfw.serversync.service.SCStatusMonitor;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class FirmwareChecker {
    private static final String TAG = FirmwareChecker.class.getSimpleName();

    /**
     * Primary code 0 means no cancel; every caller checks only primaryCode.
     */
    private SyncState checkServiceStatus() {

        SCStatusMonitor statusMonitor = SCStatusMonitor.getInstance();

        if (statusMonitor.isCancelAll()) {
            return new SyncState(180, 80001);
        }
        return new SyncState(0);
    }

    private SyncState parseXml(Context appCxt,byte[] data) {
        ErrorReportLogger.logVerbose(TAG, "parseXml");
        SyncState result;
        // A null processor yields 270/70024 and a parse failure 250/50018. On success,
        // updateSoftware applies the parsed list before 0 is returned.
        SDDlListProcessor processor = (SDDlListProcessor) ProcessorFactory.create(1);
        if (processor != null) {
            if (!processor.parseBytes(data, 0, data.length)) {
                ErrorReportLogger.logDebug(TAG, "SoftwareXmlParser parseXml");
                result = new SyncState(250, 50018);
            } else {
            	processor.updateSoftware(appCxt);
                result = new SyncState(0);
            }
        } else {
            ErrorReportLogger.logWarn(TAG, "SoftwareXmlParser processor is null");
            result = new SyncState(270, 70024);
        }
        return result;
    }

    /**
     * Substring match, so "text/xml; charset=UTF-8" passes while "application/xml" and null do
     * not.
     */
    public static boolean isXmlContentType(String contentType) {
        boolean result;
        if (contentType == null) {
            ErrorReportLogger.logVerbose(TAG, "contentType == null");
            result = false;
        } else {
            result = contentType.contains("text/xml");
        }
        return result;
    }

    public SyncState checkFirmware(Context appCxt) {
        InputStream inputStream;
        byte[] buff;
        SyncState errorCode;
        SyncState status;
        ByteArrayOutputStream baos;
        ErrorReportLogger.logVerbose(TAG, "checkSoftware");

        String url = new ServerConfig(appCxt).getFirmwareUrl();
        // A non-HTTPS URL returns 270/70033 without any network call.
        if (!URLUtil.isHttpsUrl(url)) {
            errorCode = new SyncState(270, 70033);
        } else {
            errorCode = checkServiceStatus();
            if (errorCode.primaryCode != 0) {
                return errorCode;
            }

            String postStr = null;
            // Body example: "imei=123&serial=ABC", or "serial=ABC" without an IMEI; the values are
            // not URL-encoded.
            if (HardwareIdReader.getImei(appCxt) != null) {
                postStr = "imei=" + HardwareIdReader.getImei(appCxt)
                        + "&serial=" + DeviceIdHelper.getDeviceIdOrSerial(appCxt);
            } else {
                postStr = "serial=" + DeviceIdHelper.getDeviceIdOrSerial(appCxt);
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(postStr.getBytes());

            ErrorReportLogger.logDebug(TAG, "Firmware check postdata:" + postStr + " url:" + url);

            SyncHttpConnection connection = new SyncHttpConnection(appCxt, true);
            // The state from sendPostRequest is what gets returned unless a later stage replaces
            // or amends it.
            errorCode = connection.sendPostRequest(url, "application/x-www-form-urlencoded", bais, postStr.length());

            status = checkServiceStatus();
            if (status.primaryCode != 0) {
                return status;
            }

            // On a non-200 reply, a secondary code of 50011 from the send is remapped to
            // 270/70031; other codes are returned unchanged.
            if (connection.getStatusCode2() == HttpURLConnection.HTTP_OK) {
                String contentType = connection.getContentType();
                if (isXmlContentType(contentType) != true) {
                    ErrorReportLogger.logDebug(TAG, "ContentType = " + contentType);
                    errorCode.setPrimarySecondary(250, 50002);
                } else {
                    status = checkServiceStatus();
                    if (status.primaryCode != 0) {
                        return status;
                    }
                    inputStream = null;
                    try {
                        inputStream = connection.getBodyStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // An IOException from getBodyStream leaves the stream null and gives
                    // 130/30013.
                    if (inputStream == null) {
                        errorCode.setPrimarySecondary(130, 30013);
                    } else {
                        status = checkStreamStatus(inputStream);
                        if (status.primaryCode != 0) {
                            return status;
                        }
                        buff = new byte[2048];
                        baos = new ByteArrayOutputStream();
                        int len = 0;
                        // A read failure returns 130/30014 and a close failure 130/30015. At end
                        // of stream there is one more cancel check before parsing, and after each
                        // chunk a cancel check closes the stream and returns.
                        while (true) {
                            try {
                                len = inputStream.read(buff);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                errorCode.setPrimarySecondary(130, 30014);
                                return errorCode;
                            }
                            if (len == -1) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    errorCode.setPrimarySecondary(130, 30015);
                                    return errorCode;
                                }
                                errorCode = checkServiceStatus();
                                if (errorCode.primaryCode != 0) {
                                    return errorCode;
                                }
                                errorCode = parseXml(appCxt,baos.toByteArray());
                                break;
                            }
                            baos.write(buff, 0 ,len);
                            status = checkStreamStatus(inputStream);
                            if (status.primaryCode != 0) {
                                return status;
                            }
                        }
                    }
                }
            } else {
                if (errorCode.secondaryCode == 50011) {
                    errorCode = new SyncState(270, 70031);
                }
                ErrorReportLogger.logDebug(TAG, "server response Code= " + connection.getStatusCode2());
            }
        }
        return errorCode;
    }

    /**
     * Returns the cancel state as is and closes the stream on cancel, so callers can return it
     * directly; a close failure only prints a stack trace.
     */
    public SyncState checkStreamStatus(InputStream inputStream) {
        SyncState errorCode = checkServiceStatus();
        if (errorCode.primaryCode != 0) {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    new SyncState(130, 30015);
                }
            }
        }
        return errorCode;
    }
}
