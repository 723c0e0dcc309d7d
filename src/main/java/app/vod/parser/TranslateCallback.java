package app.vod.parser;

import a.d.StringMap;

import app.listener.TranslateListener;

import com.models.vod.datas.SrcName2Oth;

import java.util.List;

/**
 * Listener passed to Translator.translate; its fields hold state for that translate call.
 */
public class TranslateCallback implements TranslateListener
{
    public List<SrcName2Oth> srcNames = null;
    public StringMap<String, String> translations;
    public int count;
}
