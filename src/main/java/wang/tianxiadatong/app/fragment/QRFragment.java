package wang.tianxiadatong.app.fragment;

import wang.tianxiadatong.app.api.API;

/**
 * Lost and found (拾金不昧) requests of one category: categories 1 to 6, 0 for all.
 */
public class QRFragment extends XQFragment {

    public QRFragment() {
        super(API.getSJBMDataListFunction, 1);
    }
}
