/*
 * Fetches from the scope server the list of command codes an operator may use, and reports it to
 * the listener. run posts a JSON body holding the operator code, the secret and a random nonce,
 * then reads the whole reply. It passes the reply through EncryptionUtil.encrypt and parses
 * data.scope and data.nonce from the result. The list is delivered only when the returned nonce
 * equals the one sent; every other outcome goes to requestFail on the thread running the task.
 */
package app.http;

import app.protocol.FrameCodec;

import com.sd.blecontrol.enumation.CommandResultEnum;
import com.sd.blecontrol.interfaces.HttpRequestListener;
import com.sd.blecontrol.util.EncryptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 查询商户可用功列表
 */
public class ScopeQueryTask implements Runnable {
    public final HttpRequestListener listener;
    public final String operatorCode;
    public final String bleSdkSecret;
    // Scope server address; a setting, so that a run can point it elsewhere
    public static String url = "http://203.0.113.10:8081/api/v2/app/ble-sdk/query/scope";

    public ScopeQueryTask(String operatorCode, String bleSdkSecret, HttpRequestListener listener) {
        this.operatorCode = operatorCode;
        this.bleSdkSecret = bleSdkSecret;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection con = null;
        try {
            // The nonce lies in 0 to 9998; for example 4821 is sent, and the reply must carry 4821
            // in data.nonce or the error path is taken.
            int nonce = new Random().nextInt(9999);
            try {
                Map map = new HashMap();

                map.put("operatorCode", operatorCode);
                map.put("bleSdkSecret", bleSdkSecret);
                map.put("nonce", nonce);
                String strings = FrameCodec.toJsonString(map);
                byte[] bytes = strings.getBytes();

                URL u = new URL(url);
                con = (HttpURLConnection) u.openConnection();
                // Connect and read each time out after 5 seconds, and a timeout ends in the catch
                // below with code -1010.
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setUseCaches(false);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                //启用网络的自动重定向功能
                con.setInstanceFollowRedirects(true);
                con.connect();

                DataOutputStream dos = new DataOutputStream(con.getOutputStream());

                dos.write(bytes);
                dos.flush();

                dos.close();

                // Reading the status code completes the request, and only 200 goes on to read the
                // body.
                final int responseCode = con.getResponseCode();

                if (responseCode == 200) {
                    EncryptionUtil encryptionUtil = EncryptionUtil.getInstance();

                    InputStream is = con.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int read;
                    // Collects the full body in 1 KB chunks, since the JSON parse needs the
                    // complete text.
                    while ((read = is.read(buf)) != -1) {
                        bos.write(buf, 0, read);
                    }
                    is.close();

                    String s = bos.toString();
                    // The JSON is parsed from this call's output, not from the raw body.
                    String s1 = encryptionUtil.encrypt(s);

                    JSONObject jsonObject = new JSONObject(s1);
                    // getJSONObject, getJSONArray and getInt throw JSONException when a key is
                    // missing or has the wrong type, and the catch reports that as -1010.
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    JSONArray scopeArray = dataObj.getJSONArray("scope");
                    int arrayNonce = dataObj.getInt("nonce");
                    if (arrayNonce == nonce) {
                        List<Integer> scopeList = new ArrayList<>();
                        for (int i = 0; i < scopeArray.length(); i++) {
                            int scode = scopeArray.getInt(i);
                            scopeList.add(scode);
                        }

                        listener.requestSuccess(scopeList);
                    } else {
                        // A reply whose nonce differs is not accepted and is reported as
                        // RESULT_UNKNOWN_ERROR.
                        listener.requestFail(CommandResultEnum.RESULT_UNKNOWN_ERROR.getCode(), CommandResultEnum.RESULT_UNKNOWN_ERROR.getMsg());
                    }
                } else {
                    //接口返回失败信息
                    listener.requestFail(con.getResponseCode(), con.getResponseMessage());
                }
            } catch (Exception e) {
                // Any exception, including I/O, malformed URL and JSON errors, is reported with
                // the fixed code -1010 and the exception text.
                listener.requestFail(-1010, e.toString());
            }
        } finally {
            if (con != null) {
                // Runs on every path, success or failure, and releases the connection.
                con.disconnect();
            }
        }
    }
}
