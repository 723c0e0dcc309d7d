/*
 * Turns a channel JSON string into category lists for the live TV screens, plus the selection to
 * restore. parseKinds resets every field, adds an "all TV" kind whose list is allChals itself,
 * then hands the "data" array to parseChalArray, which passes each object to parseChal. parseChal
 * files each channel under its category, creating the kind on first sight and numbering channels
 * as they arrive. Once at least one channel is read, parseKinds appends a favourites kind and a
 * decoder kind and restores the saved kind and channel indices. The instance is stateful: read the
 * public fields only after parseKinds returns.
 */
package app.live.parse;

import android.text.TextUtils;
import android.util.Log;

import com.vallarex.live.Chal;
import com.vallarex.live.Kind;
import com.global.video.notime.R;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.linklib.utils.AppAdapter;
import com.utils.AppMain;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import androidx.collection.ArrayMap;

/**
 * 解析频道json， 输出按生活，电影，体育等分类
 * @see ChannelParser#kindChals
 * 所有频道列表
 *  @see ChannelParser#allChals
 * */
public class ChannelParser {

	/**
	 * Set only when at least one channel was parsed, after the decoder kind is added; e.g.
	 * channels in categories X, X, Y give all TV, X, Y, favourites, decoder, so 5.
	 */
	public int kindTotalNum;
	public int chalCount;
	public int curKindIndex;
	public int curKindSize;
	public int curChalIndex;
	public int defaultKindIndex;
	public ArrayList<Chal> allChals;
	public ArrayMap<String, ArrayList<Chal>> kindChals;
	public ArrayList<Kind> kinds;
	/**
	 * Probe object reused by parseChal: it is renamed to each channel's category to test whether
	 * that kind already exists in kinds.
	 */
	public Kind kind;

	/**
	 * 把json字符串解析成kind
	 * */
	public void parseKinds(String channelJsonStr) {
		// Every call starts from fresh collections, so nothing from an earlier parse survives.
		kind = new Kind();
		kindTotalNum = 0;
		curKindSize = 0;
		curKindIndex = 0;
		curChalIndex = 0;
		defaultKindIndex = 0;
		chalCount = 0;
		allChals = new ArrayList<Chal>();
		kindChals = new ArrayMap<String, ArrayList<Chal>>();
		kinds = new ArrayList<Kind>();

		// Empty input leaves the collections empty and every counter at 0.
		if (TextUtils.isEmpty(channelJsonStr))
			return;

		// 先插入 “全部电视” 到第一项
		Kind kind = new Kind();
		kind.setName(AppMain.ctx().getString(R.string.all_tv));
		kind.setTrueName(kind.getName());
		kinds.add(kind);
		// The map holds the same allChals object, so each channel later appended to allChals also
		// shows under this kind.
		kindChals.put(kind.getName(), allChals);

		StringReader sr = new StringReader(channelJsonStr);
		JsonReader reader = new JsonReader(sr);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token)) {
					String name = reader.nextName();
					// Only the "data" member is read; every other top-level member is skipped.
					if (name.equals("data")) {
						parseChalArray(reader);
					} else {
						reader.skipValue();
					}
				} else {
					reader.skipValue();
				}
			}
			// Favourites, the restored selection and the decoder kind are added only when channels
			// were found; otherwise kinds holds just the all TV kind.
			if (chalCount > 0) {
				// 与电视台的分类列表结合在一起，当做一个分组处理
				Kind fav = new Kind();
				fav.setName(AppMain.res().getString(R.string.sc_tv));
				fav.setTrueName(fav.getName());
				ArrayList<Chal> favList = new ArrayList<Chal>();
				kindChals.put(fav.getName(), favList);
				kinds.add(fav);

				favList = kindChals.get(fav.getName());
				ArrayList<String> favNames = (ArrayList<String>) AppAdapter.getInstance(AppMain.ctx()).getObj("FAV-LIST");
				if (favNames != null) {
					int size = favNames.size();
					if (size > 0) {
						ArrayList<String> newFavNames = new ArrayList<String>();
						for (int i = 0; i < size; i++) {
							Chal sc = new Chal();
							sc.setName(favNames.get(i));
							// 返回name等于sc的第一个索引
							int index = allChals.indexOf(sc);
							if (index >= 0) {
								favList.add(allChals.get(index));
								newFavNames.add(sc.getName());
							}
						}
						// Saved names with no matching channel are dropped, then the pruned list
						// is written back, or the key removed when none remain.
						if (newFavNames.size() > 0) {
							AppAdapter.getInstance(AppMain.ctx()).saveObj("FAV-LIST", newFavNames);
						} else {
							AppAdapter.getInstance(AppMain.ctx()).remove("FAV-LIST");
						}
					}
				}

				//选中分类
				String channelCity = AppAdapter.getInstance(AppMain.ctx()).getStr("CUR-KIND");
				Kind city = new Kind();
				city.setName(channelCity);
				// 在集合中搜索表示此分类的频道对象
				curKindIndex = kinds.indexOf(city);
                List<Chal> recentChals = kindChals.get(channelCity);// 获取所有城市频道，
				// 对数据做修正
				if (curKindIndex < 0 || recentChals == null || (curKindSize = recentChals.size()) <= 0) {
					curKindIndex = 0;
					city = kinds.get(curKindIndex);
					recentChals = kindChals.get(city.getName());
					curKindSize = recentChals.size();
				}

				// 选中频道
				Chal sc = new Chal();
				sc.setName(AppAdapter.getInstance(AppMain.ctx()).getStr("CUR-CHAL"));
				// 返回该分类下频道列表中频道对象索引
				curChalIndex = recentChals.indexOf(sc);
				if (curChalIndex < 0)
					curChalIndex = 0;

				// 解码分类
                String decoder = AppMain.res().getString(R.string.decoder);

				// 添加解码分类
				Kind dec = new Kind();
				dec.setName(decoder);
				dec.setTrueName(dec.getName());
				kinds.add(dec);

				kindTotalNum = kinds.size();
				Log.d("ChannelParser", "kindTotalNum = " + kindTotalNum);

				// The decoder kind's two entries are tagged with the decoder category, get no id
				// and are not put in allChals or counted in chalCount.
				ArrayList<Chal> decChals = new ArrayList<Chal>(2);
				// 添加解码模块到频道列表中
				sc = new Chal();
				sc.setCategory(decoder);
				sc.setName(AppMain.res().getString(R.string.hw_dec));
				decChals.add(sc);
				sc = new Chal();
				sc.setCategory(decoder);
				sc.setName(AppMain.res().getString(R.string.sf_dec));
				decChals.add(sc);
				kindChals.put(dec.getName(), decChals);
				// Remembers the restored kind so it can be told apart from curKindIndex if that
				// changes later.
				defaultKindIndex = curKindIndex;
			}
		} catch (Exception e) {
			// On failure kinds and kindChals become null while allChals keeps whatever was parsed,
			// so callers must check these two for null.
			e.printStackTrace();
			if (kindChals != null) {
				kindChals.clear();
				kindChals = null;
			}
			if (kinds != null) {
				kinds.clear();
				kinds = null;
			}
		} finally {
			try {
				// Closing calls may throw once the reader is done or broken; those errors are
				// ignored so the finally block always finishes.
				reader.endObject();
			} catch (Exception e) {
			}
			try {
				reader.close();
			} catch (Exception e) {
			}
			try {
				sr.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads one channel object; members whose value is null are skipped, and "type" is read only
	 * to move past it.
	 */
	public final void parseChal(JsonReader reader) {
		String category = null;
		Chal sc = new Chal();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				if (JsonToken.NAME.equals(token)) {
					String name = reader.nextName();
					if (JsonToken.NULL.equals(reader.peek())) {
						reader.skipValue();
					} else if (name.equals("category")) {
						category = reader.nextString();
						// Writes into the shared kind probe that the lookup below tests.
						kind.setName(category);
					} else if (name.equals("type")) {
						reader.nextString();
					} else if (name.equals("name")) {
						sc.setName(reader.nextString());
					} else if (name.equals("url")) {
						sc.setUrl(reader.nextString());
					} else if (name.equals("icon")) {
						sc.setIcon(reader.nextString());
					} else {
						reader.skipValue();
					}
				}

			}

			// A category not seen before gets a new Kind and an empty list, so kinds keeps
			// categories in order of first appearance, after all TV.
			if (kinds.indexOf(kind) < 0) {
				Kind tmp = new Kind();
				tmp.setName(category);
				// Outside a CN locale, a fixed set of category names get English display names;
				// any other name is shown as is.
				boolean iszh = AppMain.res().getConfiguration().locale.getCountry().equals("CN");
				if (!iszh) {
					Log.i("category", "category=" + category);
					if (category.equals("大陸")) {
						tmp.setTrueName("China");
					} else if (category.equals("台灣")) {
						tmp.setTrueName("Taiwan");
					} else if (category.equals("港澳")) {
						tmp.setTrueName("HongKong");
					} else if (category.equals("新馬")) {
						tmp.setTrueName("Malaysia");
					} else if (category.equals("印尼")) {
						tmp.setTrueName("Indonesia");
					} else if (category.equals("日本")) {
						tmp.setTrueName("Japan");
					} else if (category.equals("韓國")) {
						tmp.setTrueName("Korea");
					} else if (category.equals("泰国")) {
						tmp.setTrueName("Thailand");
					} else if (category.equals("北美")) {
						tmp.setTrueName("Usa");
					} else if (category.equals("印度")) {
						tmp.setTrueName("India");
					} else if (category.equals("越南")) {
						tmp.setTrueName("Vietnam");
					} else if (category.equals("菲律宾")) {
						tmp.setTrueName("Philippine");
					} else if (category.equals("阿拉伯")) {
						tmp.setTrueName("Arab");
					} else if (category.equals("國際")) {
						tmp.setTrueName("International");
					} else if (category.equals("影视")) {
						tmp.setTrueName("Wonderful film");
					} else if (category.equals("體育")) {
						tmp.setTrueName("Sports");
					} else if (category.equals("新聞")) {
						tmp.setTrueName("News");
					} else if (category.equals("電影")) {
						tmp.setTrueName("Movies");
					} else if (category.equals("兒童")) {
						tmp.setTrueName("Children");
					} else if (category.equals("台灣备份")) {
						tmp.setTrueName("Taiwan Backup");
					} else if (category.equals("备份")) {
						tmp.setTrueName("Backup");
					} else {
						tmp.setTrueName(category);
					}
				} else {
					tmp.setTrueName(category);
				}
				kindChals.put(category, new ArrayList<Chal>());

				kinds.add(tmp);
			}

			// Ids start at 1 and run across all categories in input order, e.g. the third channel
			// read gets id 3.
			++chalCount;
			sc.setId(chalCount);
			kindChals.get(category).add(sc);
			allChals.add(sc);
		} catch (Exception e) {
			// A channel that fails here is neither counted nor added; the finally block tries to
			// close its object so the array loop can move on.
			e.printStackTrace();
		} finally {
			try {
				reader.endObject();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Walks the channel array, giving each object to parseChal and skipping any other element.
	 */
	public final void parseChalArray(JsonReader reader) {
		boolean isTokenEnd = false;
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				if (JsonToken.BEGIN_OBJECT.equals(token)) {
					parseChal(reader);
				} else if (JsonToken.END_OBJECT.equals(token)) {
					reader.endObject();
					isTokenEnd = true;
				} else {
					reader.skipValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// When no END_OBJECT branch ran, an attempt is made to consume an object end; any
			// failure is ignored.
			if (!isTokenEnd) {
				try {
					reader.endObject();
				} catch (Exception e) {
				}
			}

		}
	}
}
