/*
 * Connects PropertyShopFragment to PropertyShopModel. The three request methods forward to the
 * model. The model's results come back through the other methods, each of which forwards
 * one-to-one to the fragment.
 */
package viva.reader.fragment.me.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.fragment.me.PropertyShopFragment;
import viva.reader.fragment.me.model.PropertyShopModel;

public class PropertyShopPresenter extends BasePresenter<PropertyShopFragment> {

    PropertyShopModel model;
    PropertyShopFragment fragment;
    public PropertyShopPresenter(IView iView) {
        super(iView);
        // Built inside the constructor with this presenter, so the model's cast succeeds. The
        // fragment field is set just after, and the model only calls back once a request returns.
        model = loadBaseModel();
        fragment = getIView();
    }

    @Override
    public PropertyShopModel loadBaseModel() {
        return new PropertyShopModel(this);
    }

    public void getPropertyItems(){
        model.getPropertyItems();
    }

    public void buyProperty(int id , int mitersPrice){
        model.buyProperty(id, mitersPrice);
    }

    public void wearProperty(int id , int mitersPrice){
       model.wearProperty(id, mitersPrice);
    }

    public void parsePropertyFromData(String string){
        fragment.parsePropertyFromData(string);
    }

    public void notifyData(){
        fragment.notifyData();
    }

    public void showTipMessage(int string){
        fragment.showTipMessage(string);
    }

    public void setMitersInBuying(boolean mitersInBuying){
        fragment.setMitersInBuying(mitersInBuying);
    }

    public void setData(){
        fragment.setData();
    }

    public void setmPersonGold(int mPersonGold){
        fragment.setmPersonGold(mPersonGold);
    }

    @Override
    public void clearData() {
        // Asks the model to clear its network work before BasePresenter clears its own data.
        if(model!=null){
            model.clearNetWork();
        }
        super.clearData();
    }
}
