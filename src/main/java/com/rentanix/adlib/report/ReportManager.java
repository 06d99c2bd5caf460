package com.rentanix.adlib.report;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.http.b;
import com.rentanix.adlib.platform.c;

import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public final class ReportManager {

    private static ReportManager instance = null;
    private static Context context = null;

    private static String key = null;
    private static String url = null;

    /**
     * Only the first Context passed to getInstance is kept; later calls return the same instance
     * and ignore their argument.
     */
    private ReportManager(Context c) {
        context = c;
    }

    public static synchronized ReportManager getInstance(Context c) {
        if (instance == null) {
            instance = new ReportManager(c);
        }
        return instance;
    }

    /**
     * Does nothing until setUrl has stored a non-empty url. It also stops when the "api" config
     * value is empty or getInstance was never called, because context is still null. mode must be
     * non-null.
     */
    public static void report(String mode, AdlibConfig.Type type, String aid) {
        if(url != null && ! url.equals("")) {
            String api = AdlibConfig.getInstance().c("api");
            if(api.equals("") || context == null) {
                return;
            }

            // imp: 1 = banner, 3 = interstitial / clk: 2 = banner, 4 = interstitial
            String typeCode = "";
            // A mode other than "imp" or "clk", or another type, still sends the request with an
            // empty type.
            if(mode.equals("imp")) {
                if(type == AdlibConfig.Type.BANNER) {
                    typeCode = "1";
                }else if(type == AdlibConfig.Type.INTERSTITIAL) {
                    typeCode = "3";
                }
            }else if(mode.equals("clk")) {
                if(type == AdlibConfig.Type.BANNER) {
                    typeCode = "2";
                }else if(type == AdlibConfig.Type.INTERSTITIAL) {
                    typeCode = "4";
                }
            }
            List<BasicNameValuePair> nameValuePairs = c.a().a(context);
            nameValuePairs.add(new BasicNameValuePair("key", api));
            nameValuePairs.add(new BasicNameValuePair("type", typeCode));
            nameValuePairs.add(new BasicNameValuePair("aid", aid));

            UrlEncodedFormEntity entity = null;
            try {
                entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            } catch (Exception e) {
                return;
            }

            // The status in msg.what is read but not acted on, so the report is fire-and-forget
            // and failures are not retried.
            Handler hand = new Handler() {
                @Override
                public final void handleMessage(Message msg) {
                    int callstatus = msg.what;
                }
            };

            b httpTask = new b(hand);
            httpTask.a(url, entity);
        }
    }

    public static void setUrl(String u) {
        url = u;
    }
}
