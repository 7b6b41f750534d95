package wang.tianxiadatong.app.fragment;

import wang.tianxiadatong.app.api.API;

/**
 * Missing people (悬赏寻人) requests of one category: 7 the elderly, 8 children, 9 adults, 0 for all.
 */
public class XRFragment extends XQFragment {

    public XRFragment() {
        super(API.getXSXRDataListFunction, 2);
    }
}
