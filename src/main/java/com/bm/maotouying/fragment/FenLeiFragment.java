/*
 * Builds a category screen: a fixed left menu of five entries switches between a brand list and a
 * grid of sub-categories. Both panels get their data from a web service through FastHttpHander,
 * with this fragment as the callback target. Replies arrive in ok or err, and ok dispatches on the
 * InternetConfig key: 0 for the brand list and 1 for goods types. The brand panel groups brands by
 * initial letter, jumps to a group from the SideBar, and pushes a header up as the list scrolls.
 * The field p carries the selected menu index, and typename carries the chosen category from the
 * request to its reply.
 */
package com.bm.maotouying.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.SousuoActivity;
import com.bm.maotouying.adapter.FenLeiMenuAdapter;
import com.bm.maotouying.adapter.FenLeiQitaAdapter;
import com.bm.maotouying.bean.BrandLcBean;
import com.bm.maotouying.bean.FenLeiMenuBean;
import com.bm.maotouying.bean.FenLeiQitaBean;
import com.bm.maotouying.fenleibrand.BrandBean;
import com.bm.maotouying.fenleibrand.CharacterParser;
import com.bm.maotouying.fenleibrand.OuterBrandAdapter;
import com.bm.maotouying.fenleibrand.OuterBrandBean;
import com.bm.maotouying.fenleibrand.PinyinComparator;
import com.bm.maotouying.fenleibrand.SideBar;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item click listener for both the menu list and the grid, which onItemClick tells
 * apart by parent id. The SectionIndexer methods are called directly by the brand list's scroll
 * listener.
 */
public class FenLeiFragment extends Fragment implements AdapterView.OnItemClickListener,
		SectionIndexer {

	private View view;
	private MyListView lvMenu;
	private List<FenLeiMenuBean> menuls;
	private FenLeiMenuAdapter menuAdapter;
	/**
	 * Index of the selected menu entry, where 0 is the first entry that opens the brand panel. It
	 * outlives view recreation on the same instance and is handed to FenLeiMenuAdapter on every
	 * menu rebuild.
	 */
	private int p = 0;
	private GridView gvQita;
	private FenLeiQitaAdapter qitaAdapter;
	private List<FenLeiQitaBean> qitaLs;
	/**
	 * Header above the brand list whose top margin the scroll listener makes negative to slide it
	 * out of view.
	 */
	private LinearLayout titleLayout;
	private SideBar sideBar;
	private TextView dialog;
	private OuterBrandAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * One row per letter group, sorted by pinyinComparator. Its indices are the list rows used by
	 * getPositionForSection and getSectionForPosition.
	 */
	private List<OuterBrandBean> SourceDateList;
	private PinyinComparator pinyinComparator;
	private ListView sortListView;
	private LoadingUtil loadingUtil;
	/**
	 * Letter groups built in ok, each holding the brands whose English name starts with that
	 * letter. It stays empty until a successful brand reply arrives.
	 */
	private List<BrandBean> outerLs;
	private LinearLayout lin_brand, lin_sousuo;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_fenlei, null);
		assignViews();
		// Picks the panel from p, so a recreated view reopens the entry that was selected last.
		if (p == 0) {
			lin_brand.setVisibility(View.VISIBLE);
			gvQita.setVisibility(View.GONE);
			initBrand();
		} else {
			lin_brand.setVisibility(View.GONE);
			gvQita.setVisibility(View.VISIBLE);
			// menuls is only built in onResume, so this branch depends on an earlier resume of
			// this instance having filled it.
			String type = menuls.get(p).getType();
			initQita(type);
		}
		return view;
	}

	private void assignViews() {
		loadingUtil = new LoadingUtil();
		lvMenu = (MyListView) view.findViewById(R.id.lv_menu);
		gvQita = (GridView) view.findViewById(R.id.gv_qita);
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
		lin_brand = (LinearLayout) view.findViewById(R.id.lin_brand);
		lin_sousuo = (LinearLayout) view.findViewById(R.id.lin_sousuo);
		lin_sousuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SousuoActivity.class));

			}
		});
	}

	/**
	 * Rebuilds the list and adapter on every call so the adapter always receives the current p.
	 * onItemClick relies on this after changing p.
	 */
	private void initMenu() {
		menuls = new ArrayList<FenLeiMenuBean>();
		menuls.add(new FenLeiMenuBean("1", "1", "品牌"));
		menuls.add(new FenLeiMenuBean("1", "2", "包袋"));
		menuls.add(new FenLeiMenuBean("1", "3", "腕表"));
		menuls.add(new FenLeiMenuBean("1", "4", "配饰"));
		menuls.add(new FenLeiMenuBean("1", "5", "首饰"));
		menuAdapter = new FenLeiMenuAdapter(getActivity(), menuls, p);
		lvMenu.setAdapter(menuAdapter);
		lvMenu.setOnItemClickListener(FenLeiFragment.this);
	}

	/**
	 * Runs after onCreateView, so the menu is repopulated every time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initMenu();
	}

	/**
	 * The empty list and adapter are attached before the request so the grid shows nothing while
	 * loading. typename is set here because ok reads it to pick which category's details to keep.
	 * A type outside "2" to "5" leaves the grid empty and sends no request.
	 */
	private void initQita(String type) {
		qitaLs = new ArrayList<FenLeiQitaBean>();
		qitaAdapter = new FenLeiQitaAdapter(getActivity(), qitaLs);
		gvQita.setAdapter(qitaAdapter);
		gvQita.setOnItemClickListener(FenLeiFragment.this);
		if ("2".equals(type)) {
			typename = "包袋";
			getqita();
		} else if ("3".equals(type)) {
			typename = "腕表";
			getqita();
		} else if ("4".equals(type)) {
			typename = "配饰";
			getqita();
		} else if ("5".equals(type)) {
			typename = "首饰";
			getqita();
		}
	}

	/**
	 * Creates a fresh outerLs on each call so that reopening the brand entry does not stack groups
	 * from a previous reply, then starts the request and wires the sidebar and the list.
	 */
	private void initBrand() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar.setTextView(dialog);

		outerLs = new ArrayList<BrandBean>();

		getpinpai();

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (outerLs != null && outerLs.size() > 0) {
					// The letter is passed as its char code; for example, touching "C" passes 67.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}

			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(
						getActivity(),
						((OuterBrandBean) adapter.getItem(position)).getName(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A page size of 10000 on page 1 asks for every brand in a single reply. Key 0 routes that
	 * reply to the brand branch of ok.
	 */
	private void getpinpai() {
		loadingUtil.showProgressDialog(getActivity(), "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("pageSize", "10000");
		params.put("pageIndex", "1");
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/ClassWebService.asmx", "GetBrandList", params, config,
				this);
	}

	/**
	 * Sends no parameters, so the reply holds every goods type; ok keeps only the one that matches
	 * typename. Key 1 routes the reply to that branch.
	 */
	private void getqita() {
		loadingUtil.showProgressDialog(getActivity(), "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/ClassWebService.asmx", "GetGoodsTypeList", params,
				config, this);
	}

	/**
	 * The dialog is dismissed first whatever the outcome. Only a framework status of 0 is parsed;
	 * any other status does nothing more here.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity re) {
		loadingUtil.dismissProgressDialog();
		switch (re.getStatus()) {
		case 0:
			int key = re.getKey();
			String content = re.getContentAsString();
			JSONObject jo = null;
			String status, msg;
			JSONArray jsonArray;
			switch (key) {
			case 0:// 品牌
				try {
					jo = new JSONObject(content);
					status = jo.optString("status");
					msg = jo.optString("msg");
					// A "status" of "0" in the JSON means success; otherwise the server's msg is
					// shown if it is not empty.
					if ("0".equals(status)) {
						jsonArray = jo.optJSONArray("data");

						// Each letter calls setbrand twice, once to test for a non-empty result
						// and once to store it, and each call scans the whole array. A brand whose
						// English name starts with a digit or any non-letter falls into no group
						// and is never shown.
						if (setbrand("A", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "A", setbrand("A",
									jsonArray)));
						}

						if (setbrand("B", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "B", setbrand("B",
									jsonArray)));
						}

						if (setbrand("C", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "C", setbrand("C",
									jsonArray)));
						}

						if (setbrand("D", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "D", setbrand("D",
									jsonArray)));
						}

						if (setbrand("E", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "E", setbrand("E",
									jsonArray)));
						}

						if (setbrand("F", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "F", setbrand("F",
									jsonArray)));
						}

						if (setbrand("G", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "G", setbrand("G",
									jsonArray)));
						}

						if (setbrand("H", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "H", setbrand("H",
									jsonArray)));
						}

						if (setbrand("I", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "I", setbrand("I",
									jsonArray)));
						}
						if (setbrand("J", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "J", setbrand("J",
									jsonArray)));
						}
						if (setbrand("K", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "K", setbrand("K",
									jsonArray)));
						}
						if (setbrand("L", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "L", setbrand("L",
									jsonArray)));
						}
						if (setbrand("M", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "M", setbrand("M",
									jsonArray)));
						}
						if (setbrand("N", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "N", setbrand("N",
									jsonArray)));
						}
						if (setbrand("O", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "O", setbrand("O",
									jsonArray)));
						}
						if (setbrand("P", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "P", setbrand("P",
									jsonArray)));
						}
						if (setbrand("Q", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "Q", setbrand("Q",
									jsonArray)));
						}
						if (setbrand("R", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "R", setbrand("R",
									jsonArray)));
						}
						if (setbrand("S", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "S", setbrand("S",
									jsonArray)));
						}
						if (setbrand("T", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "T", setbrand("T",
									jsonArray)));
						}
						if (setbrand("U", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "U", setbrand("U",
									jsonArray)));
						}
						if (setbrand("V", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "V", setbrand("V",
									jsonArray)));
						}
						if (setbrand("W", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "W", setbrand("W",
									jsonArray)));
						}
						if (setbrand("X", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "X", setbrand("X",
									jsonArray)));
						}
						if (setbrand("Y", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "Y", setbrand("Y",
									jsonArray)));
						}
						if (setbrand("Z", jsonArray).size() > 0) {
							outerLs.add(new BrandBean("", "Z", setbrand("Z",
									jsonArray)));
						}

						// Produces one sortable row per group, sorts it, and gives the adapter
						// both the sorted rows and the groups.
						SourceDateList = filledData(outerLs);
						Collections.sort(SourceDateList, pinyinComparator);
						adapter = new OuterBrandAdapter(getActivity(),
								SourceDateList, outerLs);
						sortListView.setAdapter(adapter);

						// Creates the effect of a section header that pins and is then pushed off
						// by the next section.
						sortListView
								.setOnScrollListener(new AbsListView.OnScrollListener() {

									@Override
									public void onScrollStateChanged(
											AbsListView view, int scrollState) {
									}

									@Override
									public void onScroll(AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {
										// Finds the section char of the top row and the first row
										// of that section. They are equal only when the top row
										// starts its section, which is when the header must give
										// way.
										int nextSection = getSectionForPosition(firstVisibleItem);
										int nextSecPosition = getPositionForSection(+nextSection);
										if (nextSecPosition == firstVisibleItem) {
											View childView = view.getChildAt(0);
											if (childView != null) {
												int titleHeight = titleLayout
														.getHeight();
												int bottom = childView
														.getBottom();
												ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) titleLayout
														.getLayoutParams();
												if (bottom < titleHeight) {
													// Example: with a header 40 px tall and the top
													// child ending at 25 px, the top margin becomes -15,
													// so the header is pushed up by 15 px.
													float pushedDistance = bottom
															- titleHeight;
													mLayoutParams.topMargin = (int) pushedDistance;
													titleLayout
															.setLayoutParams(mLayoutParams);
												} else {
													// The margin is reset only when it is not already 0,
													// which avoids asking for a new layout on every
													// scroll event.
													if (mLayoutParams.topMargin != 0) {
														mLayoutParams.topMargin = 0;
														titleLayout
																.setLayoutParams(mLayoutParams);
													}
												}
											}
										}

									}
								});
					} else {
						if (!Tools.isNull(msg))
							ToastUtil.showToast(getActivity(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}

				break;
			case 1:// 其他，包袋腕表配饰首饰
				try {
					jo = new JSONObject(content);
					status = jo.optString("status");
					msg = jo.optString("msg");
					if ("0".equals(status)) {
						jsonArray = jo.optJSONArray("data");
						// Each goods type is checked against typename, and only the matching one
						// adds its details. The four checks together add only for the four fixed
						// category labels.
						int count = jsonArray.length();
						JSONObject jobj = null;
						String goodsTypeName;
						JSONArray ja;
						for (int i = 0; i < count; i++) {
							jobj = jsonArray.optJSONObject(i);
							jobj.optString("Id");
							goodsTypeName = jobj.optString("goodsTypeName");
							ja = jobj.optJSONArray("goodsTypeDetails");

							if ("包袋".equals(typename)
									&& "包袋".equals(goodsTypeName)) {
								setQita(ja);
							}
							if ("腕表".equals(typename)
									&& "腕表".equals(goodsTypeName)) {
								setQita(ja);
							}
							if ("配饰".equals(typename)
									&& "配饰".equals(goodsTypeName)) {
								setQita(ja);
							}
							if ("首饰".equals(typename)
									&& "首饰".equals(goodsTypeName)) {
								setQita(ja);
							}
						}
						// qitaLs was changed in place behind the adapter made in initQita, so the
						// grid has to be told to redraw.
						qitaAdapter.notifyDataSetChanged();
					} else {
						if (!Tools.isNull(msg))
							ToastUtil.showToast(getActivity(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}

				break;
			}

			break;
		}
	}

	/**
	 * Returns a raw list of the BrandLcBean entries whose English name, with its first character
	 * upper-cased, equals tial. For example, "abc" gives "A" and matches "A". An empty name leaves
	 * initial as "" and matches no letter. It writes to the field initial as scratch space.
	 */
	private List setbrand(String tial, JSONArray array) {
		List<BrandLcBean> brandL = new ArrayList<BrandLcBean>();

		JSONObject obj = null;
		String Id;
		String brandEnglishName;
		String brandImg;
		BrandLcBean bean = null;
		int count = array.length();
		for (int i = 0; i < count; i++) {
			bean = new BrandLcBean();
			obj = array.optJSONObject(i);
			Id = obj.optString("Id");
			brandEnglishName = obj.optString("brandEnglishName");
			brandImg = obj.optString("brandImg");
			initial = "";
			if (brandEnglishName.length() > 0) {
				initial = brandEnglishName.substring(0, 1).toUpperCase(
						Locale.CHINA);
			}
			if (tial.equals(initial)) {
				bean.setId(Id);
				bean.setName(brandEnglishName);
				bean.setImgUrl(brandImg);

				brandL.add(bean);
			}
		}
		return brandL;
	}

	/**
	 * Appends one bean per detail entry to qitaLs, keeping id, name and image URL.
	 */
	private void setQita(JSONArray ja) {
		int counts = ja.length();
		for (int j = 0; j < counts; j++) {
			FenLeiQitaBean bean = new FenLeiQitaBean();
			JSONObject jdata = ja.optJSONObject(j);
			String Id_l = jdata.optString("Id");
			jdata.optString("goodsTypeId");
			String goodsTypeDetailsName = jdata.optString("goodsTypeDetailsName");
			String goodsTypeDetailsImg = jdata.optString("goodsTypeDetailsImg");

			bean.setId(Id_l);
			bean.setName(goodsTypeDetailsName);
			bean.setImageUrl(goodsTypeDetailsImg);

			qitaLs.add(bean);
		}
	}

	/**
	 * typename is written by initQita and read when the goods-type reply arrives. initial is only
	 * scratch space for setbrand.
	 */
	private String typename;
	String initial = "";

	/**
	 * Runs on a failed request: it closes the dialog, shows a generic error and logs the response.
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getActivity(), R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_menu:
			// Stores the new selection, then rebuilds the menu so the adapter receives the new p.
			// The name and type below are read from that rebuilt list.
			p = position;
			menuls.clear();
			initMenu();
			String name = menuls.get(position).getName();
			if ("品牌".equals(name)) {
				lin_brand.setVisibility(View.VISIBLE);
				gvQita.setVisibility(View.GONE);
				// Choosing the brand entry again rebuilds it and fetches the brand list anew.
				initBrand();
			} else {
				lin_brand.setVisibility(View.GONE);
				gvQita.setVisibility(View.VISIBLE);

				String type = menuls.get(position).getType();
				initQita(type);// 包袋腕表配饰首饰

			}
			break;
		// Opens the search activity in category mode, passing the tapped detail's name and id
		// taken from qitaLs at the same index.
		case R.id.gv_qita:
			Intent intent = new Intent(getActivity(), SousuoActivity.class);
			intent.putExtra("key", "fenlei");
			intent.putExtra("content", qitaLs.get(position).getName());
			intent.putExtra("goodsTypeDetailsId", qitaLs.get(position).getId());
			startActivity(intent);

			break;
		}

	}

	/**
	 * The SideBar keeps its own letters, so nothing here uses a sections array.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Scans the rows in order and returns the first index whose upper-cased sort letter equals the
	 * section char code, or -1 if none match. For example, section 66 ('B') returns the row of the
	 * first "B" group.
	 */
	@Override
	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		for (int i = 0; i < SourceDateList.size(); i++) {
			String sortStr = SourceDateList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Takes the sort letter from the first pinyin character of each group's name. When that
	 * character is not A to Z, the sort letter is left unset.
	 */
	@SuppressLint("DefaultLocale")
	private List<OuterBrandBean> filledData(List<BrandBean> ls) {
		List<OuterBrandBean> mSortList = new ArrayList<OuterBrandBean>();

		for (int i = 0; i < ls.size(); i++) {
			OuterBrandBean sortModel = new OuterBrandBean();
			sortModel.setName(ls.get(i).getName());
			String pinyin = characterParser.getSelling(ls.get(i).getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Returns the char code of the row's sort letter. The scroll listener feeds this value back
	 * into getPositionForSection.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return SourceDateList.get(position).getSortLetters().charAt(0);
	}
}
