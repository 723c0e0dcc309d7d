/*
 * Holds translation state for a listener: source-name records, a source-to-translation map and a
 * count.
 */
package app.vod.parser;

import androidx.collection.ArrayMap;

import app.ui.listener.TranslateListener;

import com.models.vod.datas.SrcName2Oth;

import java.util.List;

public class TranslateCallback implements TranslateListener
{
    public List<SrcName2Oth> srcNames = null;
    public ArrayMap<String, String> translations;
    public int count;
}
