/*
 * Translates text to English with the translate.google.cn web endpoint. The request token comes
 * from the bundled asset script js/google_tran.js, whose function token is run first in J2V8 and
 * then in Rhino. translate() sends a GET with that token and concatenates the translated segments
 * from the JSON reply. It then splits source and translation on the same separator, pairs the
 * parts index by index and keeps the pairs on a TranslateCallback. The pairs are also saved
 * through VodDataStore, and the map is returned.
 */
package app.vod;

import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import app.data.store.VodDataStore;
import app.ui.listener.TranslateListener;
import app.ui.listener.TranslateService;
import app.vod.parser.TranslateCallback;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.models.vod.datas.SrcName2Oth;
import com.utils.AppMain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class Translator implements TranslateService {

    /**
     * Lazily creates the shared instance under the class lock; later calls return the stored one.
     */
    public static Translator getInstance(){
        if(instance==null){
            synchronized (Translator.class){
                if(instance==null){
                    instance = new Translator();
                }
            }
        }
        return instance;
    }

    public static Translator instance;


    /**
     * Builds a fresh V8 runtime per call, loads the asset script and calls its global function
     * token with text. The result is returned, and the runtime is closed afterwards. An empty or
     * missing script yields "".
     */
    public final String getTkkForV8(String text){
        String token = "";
        String js = Utils.getFileContentForAssets(AppMain.ctx(), "js/google_tran.js");
        if (!TextUtils.isEmpty(js)) {
            V8 runtime = V8.createV8Runtime();
            runtime.executeScript(js);
            V8Array parameters = new V8Array(runtime).push(text);
            if (!parameters.isReleased()) {
                token = runtime.executeStringFunction("token", parameters);
                parameters.close();
            }
            runtime.close();
        }
        return token;
    }

    /**
     * Returns a source-to-English map, or null when no token is produced or both request rounds
     * fail to yield matching pairs. A non-null callbackListener must be a TranslateCallback,
     * because every later access casts it.
     */
    public ArrayMap translate(String text, String sign, TranslateListener callbackListener){

//        获取cpu支持的ABI：API 21以前用android.os.Build.CPU_ABI和android.os.Build.CPU_ABI2，之后用android.os.Build.SUPPORTED_ABIS（String数组）
        MLog.d("Translator", "sdk " + android.os.Build.VERSION.SDK_INT);
        // Only logs the device ABIs; before API 21 the two legacy fields are read, later the
        // SUPPORTED_ABIS array.
        if(android.os.Build.VERSION.SDK_INT < 21)
        {
            String info = android.os.Build.CPU_ABI + " &&& " + android.os.Build.CPU_ABI2;
            MLog.d("Translator", "abis = "+info);
        }
        else
        {
            String abis[] = android.os.Build.SUPPORTED_ABIS;
            for (String abi :abis) {
                MLog.d("Translator","abis = "+abi);
            }
        }

        String tkk = null;
        try {
          tkk= getTkkForV8(text);
        }catch (Exception ex){
            ex.printStackTrace();
            MLog.e("Translator","getTkkForV8 err");
        }
        try {
            // Runs after the V8 attempt, so Rhino's result replaces V8's whenever it returns
            // normally; the V8 token survives only if Rhino throws.
            tkk = getTkkForRhino(text);
        }catch (Exception ex){
            ex.printStackTrace();
            MLog.e("Translator","getTkkForRhino err");
        }

        int repeatTime = 0;
        String response = null;
        // A null token becomes "", and an empty token skips the network entirely and falls through
        // to return null.
        tkk = TextUtils.isEmpty(tkk)?"":tkk;
        MLog.d("Translator", "tkk = "+tkk);
        if (!TextUtils.isEmpty(tkk)) {
            ArrayMap<String, String> header = new ArrayMap<>();
            SimpleArrayMap params = new ArrayMap<>();
            header.put("content-type", "application/json; charset=UTF-8");
            header.put("user-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.142 Safari/537.36");
            if(callbackListener == null)
                callbackListener = new TranslateCallback();
            // An outer round repeats only while response is still empty. A non-empty reply that
            // yields no pairs therefore ends the loop after its round.
            while (TextUtils.isEmpty(response) && repeatTime < 2) {
                try {
                    params.put("q", URLEncoder.encode(text, "UTF-8"));
                    // The query asks for automatic source detection and English output, carrying
                    // the token as tk and the URL-encoded text as q.
                    String paramsUrl = String.format("client=webapp&sl=auto&tl=en&hl=zh-CN&dt=at&dt=bd&dt=ex&dt=ld&dt=md&dt=qca&dt=rw&dt=rm&dt=ss&dt=t&dt=gt&source=bh&ssel=0&tsel=0&kc=1&tk=%s&q=%s", tkk, URLEncoder.encode(text, "UTF-8"));

                    final String url = String.format("%s%s%s",
                            "https://translate.google.cn",
                            "/translate_a/single?",
                            paramsUrl);

                    int tryCount = 0;
                    // Up to four GETs until one returns a non-empty body. An exception sets
                    // response to "" and stops the inner loop, leaving the outer loop to try once
                    // more.
                    while (TextUtils.isEmpty(response) && tryCount < 4) {
                        try {
                            response = OKHttpUtils.getIns().getJsonUrlStr(url,header, null);
                            tryCount++;
                        }catch (Exception ex){
                            ex.printStackTrace();
                            MLog.e("Translator","");
                            response = "";
                            break;
                        }
                    }
                } catch (UnsupportedEncodingException ex) {
                    // An encoding failure leaves response null, so this round produces no pairs.
                    response = null;
                }

                ((TranslateCallback)callbackListener).srcNames = null;
                ((TranslateCallback)callbackListener).translations = null;
                // Parses the reply as a JSON array whose element 0 holds the translated segments;
                // each segment's own element 0 is that segment's translated text.
                if (!TextUtils.isEmpty(response) && !TextUtils.isEmpty(text)) {
                    JsonElement jsonObject = new JsonParser().parse(response);
                    JsonArray jsonArray = jsonObject.getAsJsonArray();
                    int smTotalSize = (jsonArray == null || jsonArray.size() == 0) ? 0 : jsonArray.size();

                    // An empty top-level array means no segment list, so transCount stays 0 and no
                    // pairs are built.
                    JsonArray jsArrTrans = smTotalSize == 0?null:(JsonArray) jsonArray.get(0);
                    int transCount = jsArrTrans==null?0:jsArrTrans.size();
                    if(transCount!=0) {
                        JsonArray array = null;
                        JsonElement jsonElement = null;
                        ((TranslateCallback) callbackListener).srcNames = new ArrayList<>();
                        ((TranslateCallback) callbackListener).translations = new ArrayMap<>();
                        StringBuilder translatedString =new StringBuilder();
                        for (int i = 0; i < transCount; i++) {
                            array = (JsonArray) jsArrTrans.get(i);
                            int totalSize = (array == null || array.size() == 0) ? 0 : array.size();
                            if (totalSize > 0) {
                                jsonElement = array.get(0);
                                MLog.d("Translator",jsonElement.toString());
                                // Null segment texts are skipped, so only real strings join the
                                // concatenated translation.
                                if (jsonElement instanceof JsonNull)
                                    continue;
                                translatedString.append(jsonElement.getAsString());
                            }
                        }
                        // String.split treats sign as a regular expression. For example, text
                        // "a,b" with sign "," and translation "x, y" give parts [a, b] and [x,
                        // y], which are trimmed to pairs a→x and b→y.
                        String[] chinese = text.split(sign);
                        String[] english = translatedString.toString().split(sign);
                        int cl = chinese.length;
                        int el = english.length;
                        // Pairs are built only when both sides split into the same number of
                        // parts; otherwise the callback keeps empty lists and count is not set.
                        if(cl==el){
                            String zn,en;
                            for(int i=0;i<el;i++){
                                zn = chinese[i].trim();
                                en = english[i].trim();
                                SrcName2Oth tmp = new SrcName2Oth();
                                tmp.setSrcName(zn);
                                tmp.setEnName(en);
                                ((TranslateCallback) callbackListener).srcNames.add(tmp);
                                ((TranslateCallback) callbackListener).translations.put(zn,en);
                            }
                            // The whole pair list is persisted before count is set, so stored
                            // names match what is returned.
                            VodDataStore.getInstance().saveSrcNames(((TranslateCallback) callbackListener).srcNames);
                            ((TranslateCallback) callbackListener).count = el;
                        }
                    }
                }
                // Returns on the first round that leaves a positive count on the callback,
                // otherwise counts the round.
                if(((TranslateCallback) callbackListener).count>0)
                    return ((TranslateCallback) callbackListener).translations;
                repeatTime++;
            }
        }

        return null;
    }

    /**
     * Rhino alternative to getTkkForV8 that runs the same asset script. Optimization level -1
     * selects Rhino's interpreter, which does not generate JVM bytecode. The global token is
     * called only if it is a Function, so a missing or non-function binding returns "".
     */
    public final String getTkkForRhino(String text) {
        String token = "";
        Context rhino = Context.enter();
        rhino.setOptimizationLevel(-1);
        ScriptableObject scope = rhino.initStandardObjects();
        String js = Utils.getFileContentForAssets(AppMain.ctx(), "js/google_tran.js");
        if (!TextUtils.isEmpty(js)) {
            rhino.evaluateString(scope, js, null, 1, null);
            Object obj = scope.get("token", scope);
            if (obj instanceof Function) {
                Function function = (Function) obj;
                token = (String) function.call(rhino, scope, scope, new Object[]{text});
            }
        }
        // Pairs with Context.enter() above to release the Rhino context bound to this thread.
        Context.exit();

        return token;
    }
}
