/*
 * Drives the edit form for a scoring setup. It keeps the tag entry rows free of duplicate tags and
 * scores, allows at most one default row, and checks that the base minimum score stays below the
 * base maximum. While the page is in edit status, it records which kinds of field changed in a
 * comma-wrapped changetype string. The systeminterval entry holds only display fields, while the
 * full interval objects live in the intervalbase64 field as a Base64-serialized array whose
 * positions must match the entry rows. Opening the interval dialog, its two close callbacks and
 * row deletion all read and rewrite that array, and afterDoOperation reloads the history entry
 * after a successful save.
 */
package kd.hr.hbss.formplugin.web.scoresystem;

import com.google.common.base.Joiner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hbss.bussiness.application.service.ScoreInterValApplicationService;
import kd.hr.hbss.bussiness.application.service.ScoreSystemApplicationService;
import kd.hr.hbss.bussiness.application.service.TipsApplicationService;
import kd.hr.hbss.bussiness.domain.scoresystem.enums.ChangeTypeEnum;
import kd.hr.hbss.formplugin.web.util.HistoryVersionShowUtil;

/**
 * 评分体系（编辑页面插件）
 */
public class ScoreSystemEdit extends HRDataBaseEdit implements HyperLinkClickListener {

    private static final String TAG_ENTRY_ENTITY = "tagentryentity";
    private static final String HIS_ENTRY_ENTITY = "hisentryentity";
    private static final String IS_VERSION_VIEW = "isVersionView";
    private static final String RECORD_AP = "recordap";
    private static final String BAR_DISABLE = "bar_disable";
    private static final String BAR_REVISE = "bar_revise";
    private static final String CONFIRM_CHANGE_NO_AUDIT = "confirmchangenoaudit";
    private static final String RECORD_HIS = "recordhis";
    private static final String REC_HIS_VERSION = "rechisversion";
    private static final String ADVCONAP = "advconap";
    /**
     * Compared with a strict greater-than against the current tag row count before newentry runs,
     * so 19 existing rows still allow a 20th row, while 20 rows block a 21st.
     */
    private static final Integer MAX_ENTRY_VALUE = 19;
    private static final String GEARS = "gears";
    private static final String MINVALUE = "minvalue";
    private static final String MAXVALUE = "maxvalue";

    /*温馨提示*/
    TipsApplicationService TIPS_APPLICATION_SERVICE = TipsApplicationService.getInstance();

    /**
     * Operation keys for which beforeItemClick runs the strict score check and cancels the click
     * on failure; built with an instance initializer on an anonymous HashSet subclass, which is
     * why it declares its own serialVersionUID.
     */
    private static final Set<String> CHANGE_DATA_OPERATION = new HashSet<String>() {
        private static final long serialVersionUID = -5980211647045281452L;

        {
            this.add("save");
            this.add("confirmchange");
            this.add("saveandnew");
            this.add("submit");
            this.add(CONFIRM_CHANGE_NO_AUDIT);
        }
    };

    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String propertyName = changedArgs.getProperty().getName();
        if (HRStringUtils.equals("isdefault", propertyName)) {
            // For an entry field the change carries the row that was edited, which setDefault must
            // skip when clearing the other rows.
            ChangeData changeData = changedArgs.getChangeSet()[0];
            int rowIndex = changeData.getRowIndex();
            DynamicObjectCollection dynamicObjects = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection(TAG_ENTRY_ENTITY);
            setDefault(changeData, rowIndex, dynamicObjects);
        }
        if (HRStringUtils.equals("tag", propertyName)) {
            //剔除重复添加的评分标签
            if (!duplicateTagCheck(changedArgs)) {
                return;
            }
        }
        if (HRStringUtils.equals("score", propertyName)) {
            //剔除重复添评分值
            if (!duplicateScoreCheck(changedArgs)) {
                return;
            }
        }

        // 校验基准最高分与基准最低分
        if (HRStringUtils.equals("maxscore", propertyName) || HRStringUtils.equals("minscore", propertyName)) {
            compareScore(changedArgs);
        }
        // 设置变动类型
        setChangeType(propertyName);

    }

    /**
     * 添加是去除重复评分值
     */
    private boolean duplicateScoreCheck(PropertyChangedArgs changedArgs) {
        // Compares the edited row's score with every other row using compareTo, so 5 and 5.00
        // count as the same score; an empty score on either side never counts as a duplicate.
        DynamicObjectCollection entryEntities = this.getModel().getDataEntity(true).getDynamicObjectCollection(TAG_ENTRY_ENTITY);
        ChangeData changeData = changedArgs.getChangeSet()[0];
        for (int index = 0; index < entryEntities.size(); index++) {
            if (index == changeData.getRowIndex()) {
                continue;
            }
            if (!HRObjectUtils.isEmpty(changeData.getDataEntity().getBigDecimal("score")) && !HRObjectUtils.isEmpty(entryEntities.get(index).getBigDecimal("score")) &&
                    changeData.getDataEntity().getBigDecimal("score").compareTo(entryEntities.get(index).getBigDecimal("score")) == 0) {
                IFormView iFormView = this.getView();
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                // The reset runs between beginInit and endInit so the clearing is done in init
                // mode rather than as an ordinary edit. Both the model row and the change's own
                // entity are cleared so they agree, and then the grid is redrawn.
                model.beginInit();
                model.setValue("score", null, changeData.getRowIndex());
                changeData.getDataEntity().set("score", null);
                model.endInit();
                iFormView.updateView(TAG_ENTRY_ENTITY);
                iFormView.showErrorNotification(ResManager.loadKDString("评分必须唯一，不可重复。", "ScoreSystemEdit_3",
                        "hrmp-hbss-formplugin"));
                // Returning false tells propertyChanged to stop, so the cleared value is not
                // recorded as a change type.
                return false;
            }
        }
        return true;
    }

    /**
     * 剔除重复添加的评分标签
     */
    private boolean duplicateTagCheck(PropertyChangedArgs changedArgs) {
        // Same scheme as the score check, but on the tag string: an empty tag on the edited row is
        // never a duplicate, and the first matching other row triggers the reset and the error.
        DynamicObjectCollection entryEntities = this.getModel().getDataEntity(Boolean.TRUE).getDynamicObjectCollection(TAG_ENTRY_ENTITY);
        ChangeData changeData = changedArgs.getChangeSet()[0];
        for (int index = 0; index < entryEntities.size(); index++) {
            if (index == changeData.getRowIndex()) {
                continue;
            }
            if (!HRObjectUtils.isEmpty(changeData.getDataEntity().getString("tag")) &&
                    HRStringUtils.equals(changeData.getDataEntity().getString("tag"), entryEntities.get(index).getString("tag"))) {
                IFormView iFormView = this.getView();
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.beginInit();
                model.setValue("tag", null, changeData.getRowIndex());
                changeData.getDataEntity().set("tag", null);
                model.endInit();
                iFormView.updateView(TAG_ENTRY_ENTITY);
                iFormView.showErrorNotification(ResManager.loadKDString("标签需要唯一，不能重复。", "ScoreSystemEdit_2",
                        "hrmp-hbss-formplugin"));
                return false;
            }
        }
        return true;
    }

    /**
     * 默认值一个 修改其余数量是去掉
     */
    private void setDefault(ChangeData changeData, int rowIndex, DynamicObjectCollection dynamicObjects) {
        // Acts only when there are at least two rows and the row was switched on; switching a row
        // off leaves the others as they are, so a form with no default row is possible. Example:
        // with three rows and row 1 checked, rows 0 and 2 are set to false.
        if (dynamicObjects.size() > 1) {
            //如果选择是 则去掉其他选择版本
            if ((boolean) changeData.getNewValue()) {
                for (int index = 0; index < dynamicObjects.size(); index++) {
                    if (rowIndex != index) {
                        this.getModel().setValue("isdefault", false, index);
                    }
                }
            }
        }
    }

    /**
     * 校验配置的评分是否合法
     */
    private void compareScore(PropertyChangedArgs changedArgs) {
        // The edited field is cleared when the lenient check reports minimum >= maximum. Example:
        // maximum 100 and a minimum of 100 entered gives compareTo 0, so minscore is cleared. An
        // empty new value returns at once, so clearing a field never re-runs the check.
        String propertyName = changedArgs.getProperty().getName();
        ChangeData changeData = changedArgs.getChangeSet()[0];
        if (HRObjectUtils.isEmpty(changeData.getNewValue())) {
            return;
        }

        //校验评分是否合法
        if (checkChangeScore()) {
            this.getModel().setValue(propertyName, null);
            return;
        }
    }

    /**
     * 校验配置的评分是否合法 进行弹窗提示
     *
     * @return true 代表不合法 false 代表合法
     */
    private boolean checkChangeScore() {
        // Lenient check used while typing: it passes whenever either bound is still empty and only
        // rejects when both are present and the minimum is not strictly below the maximum.
        BigDecimal maxScore = this.getModel().getDataEntity().getBigDecimal("maxscore");
        BigDecimal minScore = this.getModel().getDataEntity().getBigDecimal("minscore");
        if (!ObjectUtils.isEmpty(maxScore) && !ObjectUtils.isEmpty(minScore)) {
            if (minScore.compareTo(maxScore) >= 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("“基准最高分”应大于“基准最低分”。",
                        "ScoreSystemEdit_1", "hrmp-hbss-formplugin"));
                return true;
            }
        }
        return false;
    }

    /**
     * 校验配置的评分是否合法
     * true 代表不合法 提示更新页面 false 合法情况
     */
    private boolean checkScore() {
        // Strict check used before saving-type operations: both bounds must be present and the
        // minimum must be strictly below the maximum. The first failure shows a single
        // notification and returns true.
        BigDecimal maxScore = this.getModel().getDataEntity().getBigDecimal("maxscore");
        BigDecimal minScore = this.getModel().getDataEntity().getBigDecimal("minscore");
        if (maxScore == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请输入“基准最高分”。",
                    "ScoreSystemEdit_6", "hrmp-hbss-formplugin"));
            return true;
        }
        if (minScore == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请输入“基准最低分”。",
                    "ScoreSystemEdit_7", "hrmp-hbss-formplugin"));
            return true;
        }
        if (minScore.compareTo(maxScore) >= 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("“基准最高分”应大于“基准最低分”。",
                    "ScoreSystemEdit_1", "hrmp-hbss-formplugin"));
            return true;
        }
        return false;
    }

    /**
     * 设置变动类型
     *
     * @param propertyName 字段名
     */
    private void setChangeType(String propertyName) {
        // Runs only in edit status. It merges the stored changetype codes with the code for the
        // edited field and writes them back as a sorted, comma-wrapped string.
        String pageStatus = this.getView().getPageCache().get("pageStatus");
        if (HRStringUtils.isNotEmpty(pageStatus) && HRStringUtils.equalsIgnoreCase(OperationStatus.EDIT.toString(), pageStatus)) {
            //如果是变动保存，维护一个变动标签，变动的项目用set来处理
            Set<String> changeType = new HashSet<>(16);
            String oldType = getModel().getDataEntity().getString("changetype");
            // 如果数据库存过值就要把变动类型初始化为库里的值 上去除空，
            String[] values = oldType.split(",");
            for (String value : values) {
                if (HRStringUtils.isNotEmpty(value)) {
                    changeType.add(value);
                }
            }
            getChangeType(propertyName, changeType);
            // The set stays empty only when nothing was stored and the field maps to no code; in
            // that case changetype is left untouched.
            if (!HRObjectUtils.isEmpty(changeType) && changeType.size() > 0) {
                // 因为数据库里的变动类型是升序排列，所以这里也要保证排序一致 用TreeSet处理
                TreeSet<String> set = new TreeSet<>(changeType);
                getModel().setValue("changetype", "," + Joiner.on(",").join(set) + ",");
            }

        }
    }

    /**
     * 获取变动类型
     *
     * @param propertyName 字段名
     * @param changeType   变动类型
     */
    private void getChangeType(String propertyName, Set<String> changeType) {
        // Maps a field name to its ChangeTypeEnum code. Several fields share one code, so the set
        // collapses them, and unlisted fields add nothing.
        switch (propertyName) {
            case "name":
                changeType.add(ChangeTypeEnum.NAME_CHANGE.getChangeType());
                break;
            case "description":
                changeType.add(ChangeTypeEnum.DESCRIPTION_CHANGE.getChangeType());
                break;
            case "maxscore":
            case "minscore":
                changeType.add(ChangeTypeEnum.BASE_SCORE_CHANGE.getChangeType());
                break;
            case "isdefault":
            case "tag":
            case "score":
            case "comment":
                changeType.add(ChangeTypeEnum.SCORE_TAG_CHANGE.getChangeType());
                break;
            default:
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Every open except a history version (the showhisversion option or a version-view open)
        // stamps bsed with today's date truncated to the day.
        String option = (String) this.getView().getFormShowParameter().getCustomParam("option");
        if (!HRStringUtils.equals(option, "showhisversion")
            && HRObjectUtils.isEmpty(this.getView().getFormShowParameter().getCustomParam(IS_VERSION_VIEW))) {
            getModel().setValue("bsed", HRDateTimeUtils.truncateDate(new Date()));
        }

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        IFormView iFormView = this.getView();
        String pageStatus = this.getView().getPageCache().get("pageStatus");
        // In view status, the history entry is filled from the versions found by the record's
        // boid.
        if (HRStringUtils.equalsIgnoreCase(OperationStatus.VIEW.toString(), pageStatus)) {
            DynamicObject[] dynamicObjects = ScoreSystemApplicationService.getInstance().getHisScoreSystem(this.getModel().getDataEntity().getLong("boid"));
            HistoryVersionShowUtil.initInsEntry(dynamicObjects, (AbstractFormDataModel) this.getModel(), this.getView());
        }
        // 编辑状态  变动说明一定要录入
        if (HRStringUtils.equalsIgnoreCase(OperationStatus.EDIT.toString(), pageStatus)) {
            // In edit status the change description becomes mandatory, and changetype is reset to
            // ",," so setChangeType only accumulates codes for fields edited in this session.
            TextEdit textEdit = this.getControl("changedescription");
            textEdit.setMustInput(true);
            this.getView().updateView("changedescription");
            iFormView.getModel().setValue("changetype", ",,");
        }
        // A version-view open, set by showVrInfViewData, hides the record and action buttons and
        // shows the version area instead.
        if (!HRObjectUtils.isEmpty(formShowParameter.getCustomParam(IS_VERSION_VIEW))) {
            //设置按钮不可见
            iFormView.setVisible(false, RECORD_AP, BAR_DISABLE, BAR_REVISE);
            iFormView.setVisible(true, "hisversion");
        }

        List<String> tips = this.TIPS_APPLICATION_SERVICE.getTips("hbss_scoresystem", ADVCONAP);
        //如果此温馨提示已关闭，则返回的tips为null
        if (!ObjectUtils.isEmpty(tips) && tips.size() > 0) {
            Map<String, Object> textProps = new HashMap<>(16);
            Tips textTips = new Tips();
            textTips.setType("text");
            textTips.setContent(new LocaleString(tips.get(0)));
            textProps.put("tips", textTips);
            this.getView().updateControlMetadata(ADVCONAP, textProps);
        }

        iFormView.setVisible(false, BAR_REVISE);
        // 处理因业务修改视图致元数据修改 导致的页面初始化时界面 出现“点击保存” 情况。
        iFormView.getModel().setDataChanged(false);

        // 回填评分间隔分录的显示字段，并缓存所有评分间隔数据
        DynamicObjectCollection systemIntervalEntries =  getModel().getEntryEntity("systeminterval");
        List<Long> interValIdList = new ArrayList<>( 16);
        for (int i = 0; i < systemIntervalEntries.size(); i++) {
            DynamicObject scoreInterval = (DynamicObject)systemIntervalEntries.get(i).get("scoreinterval");
            getModel().setValue("intervalnameshow",scoreInterval.getString("name"),i);
            getModel().setValue("scoreinfoshow",scoreInterval.getString("scoreinfo"),i);
            interValIdList.add(scoreInterval.getLong("id"));
        }
        DynamicObject[] interValEntryArr =new ScoreInterValApplicationService().loadByIds(interValIdList);

        if(interValEntryArr != null){
            // Left unset when the service returns null, in which case getInterValArr keeps
            // returning null and the hyperlink, callback and delete paths return without acting.
            getModel().setValue("intervalbase64", SerializationUtils.serializeToBase64(interValEntryArr));
        }
    }


    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Both grids registered in registerListener route here. The field name decides whether a
        // history version or an interval dialog is opened.
        if (HRStringUtils.equals(REC_HIS_VERSION, hyperLinkClickEvent.getFieldName())) {
            showVrInfViewData();
        }
        if (HRStringUtils.equals("intervalnameshow", hyperLinkClickEvent.getFieldName())) {
            showInterValFromHyper(hyperLinkClickEvent);
        }
    }

    /**
     * 打开历史版本查看页面
     */
    private void showVrInfViewData() {
        // Opens the version referenced by the current history row's recordhis in a new main tab,
        // in view status. The isVersionView flag is set so afterBindData hides the editing buttons
        // there.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("hbss_scoresystem");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        DynamicObjectCollection entryEntities = this.getModel().getDataEntity(Boolean.TRUE).getDynamicObjectCollection(HIS_ENTRY_ENTITY);
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex(HIS_ENTRY_ENTITY);
        DynamicObject currEntryEntity = entryEntities.get(entryCurrentRowIndex);
        showParameter.setPkId(currEntryEntity.getDynamicObject(RECORD_HIS).getLong("id"));
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCustomParam(IS_VERSION_VIEW, Boolean.TRUE);
        showParameter.setCaption(ResManager.loadKDString("评分分制版本查看",
                "ScoreSystemEdit_0", "hrmp-hbss-formplugin"));
        this.getView().showForm(showParameter);
    }

    /**
     * 弹出评分间隔视图，由修改评分间隔超链接弹出
     */
    private void showInterValFromHyper(HyperLinkClickEvent hyperLinkClickEvent) {
        // The clicked row number indexes the cached array directly. The element is serialized into
        // dataEntity and sent with rowIndex, so the edit callback can write the result back to the
        // same position.
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        DynamicObject[] interValArr = getInterValArr();
        if(interValArr == null){
            return;
        }
        String dataEntityBase64 = SerializationUtils.serializeToBase64(interValArr[rowIndex]);
        Map<String, Object> params =new HashMap();
        params.put("dataEntity", dataEntityBase64);
        params.put("rowIndex",rowIndex);

        // interValArr[rowIndex] 可能为 id为0的新增一行数据
        long interId = interValArr[rowIndex].getLong("id");


        Object isHisObj = getView().getFormShowParameter().getCustomParam("his_modify_from_Link");
        // An absent his_modify_from_Link parameter counts as false.
        Boolean isHis = (isHisObj == null ) ? false : (Boolean) isHisObj;

        // 历史信息调用超链接，或已保存的评分间隔在查看状态下，以查看方式打开
        // 否则以新增状态打开评分间隔视图进行编辑
        if(isHis || (interId !=0
                && HRStringUtils.equalsIgnoreCase(getView().getPageCache().get("pageStatus"), OperationStatus.VIEW.toString()))){
            params.put("pkId",interId);
            showInterValView(OperationStatus.VIEW,"hyperLink",params);
        }else{
            showInterValView(OperationStatus.ADDNEW,"hyperLink",params);
        }

    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registers this plugin for hyperlink clicks on both the history grid and the interval
        // grid; a control missing from the form is skipped.
        EntryGrid entryGrid = this.getView().getControl(HIS_ENTRY_ENTITY);
        // 历史版本表格创建监听器
        if (!ObjectUtils.isEmpty(entryGrid)) {
            entryGrid.addHyperClickListener(this);
        }
        EntryGrid interValEntryGrid = this.getView().getControl("systeminterval");
        // 评分间隔 超链接查看
        if (!ObjectUtils.isEmpty(interValEntryGrid)) {
            interValEntryGrid.addHyperClickListener(this);
        }
    }

    /**
     * 注册未到保存事件就执行业务规则检验
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Runs before the operation is dispatched, so a failed strict score check cancels the
        // click, and neither beforeDoOperation nor the save itself runs.
        if (CHANGE_DATA_OPERATION.contains(evt.getOperationKey())) {
            //检查数据
            if (this.checkScore()) {
                evt.setCancel(Boolean.TRUE);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        formOperate.getOption().getVariableValue("systeminvoke", "false");
        String operKey = formOperate.getOperateKey();
        // newentry enforces the tag row limit. save cancels on an empty tag and then also applies
        // the interval check. confirmchange applies only the interval check. addinterval opens the
        // dialog with empty params, so no rowIndex is passed and every interval name is sent.
        switch (operKey) {
            case "newentry":
                DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection(TAG_ENTRY_ENTITY);
                if (entryentity.size() > MAX_ENTRY_VALUE) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("评分标签不能超过20个", "ScoreSystemEdit_5", "hrmp-hbss-formplugin"));
                }
                break;
            case "save":
                if (checkTagEntry()) {
                    args.setCancel(true);
                }
                checkInterVal(args);
                break;
            case "confirmchange":
                checkInterVal(args);
                break;
            case "addinterval":
                showInterValView(OperationStatus.ADDNEW,"addNew",new HashMap<>(1));
                break;
            default:
        }
    }

    private void checkInterVal(BeforeDoOperationEventArgs args){
        // Applies only when scoreintvalenable is on; with it on, an empty systeminterval entry
        // shows an error and cancels the operation.
        Boolean isScoreIntValEnable =(Boolean) getModel().getValue("scoreintvalenable");
        if(!isScoreIntValEnable ){
            return;
        }
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("systeminterval");
        if(entryEntity ==null || entryEntity.size() ==0){
            this.getView().showErrorNotification(
                    ResManager.loadKDString("“评分间隔”已启用，请设置评分间隔。",
                            "ScoreSystemEdit_10", "hrmp-hbss-formplugin"));
            args.setCancel(true);
            return;
        }
    }

    /**
     * @param status   视图状态
     * @param from     预留类型（新增/超链接）
     * @param params   点击评分间隔超链接传递的值
     */
    private void showInterValView(OperationStatus status,String from,Map<String,Object> params) {
        // Opens the interval form as a modal dialog. View status only loads the record by pkId and
        // registers no close callback, so nothing comes back to this form.
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("hbss_scoreinterval");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(status);
        if (OperationStatus.VIEW == status) {
            // 查看状态只做数据显示
            Object pkId = params.get("pkId");
            showParameter.setPkId(pkId);
        }else{

            if("addNew".equals(from)){
                DynamicObject[] interValArr = getInterValArr();
                // 做下最大个数限制
                if(interValArr != null && interValArr.length>=100){
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("“评分间隔”个数不能超过100。",
                                    "ScoreSystemEdit_11", "hrmp-hbss-formplugin"));
                    return;
                }
                showParameter.setCustomParam("addNewOrHyperLink", "addNew");
                // The action id decides which handler in closedCallBack receives the dialog's
                // return data.
                showParameter.setCloseCallBack(new CloseCallBack(this, "addinterval_closecallback"));
            }
            if("hyperLink".equals(from)){
                showParameter.setCustomParam("addNewOrHyperLink", "hyperLink");
                showParameter.setCloseCallBack(new CloseCallBack(this, "editinterval_closecallback"));
                if(params.get("dataEntity")!= null){
                    showParameter.setCustomParam("dataEntity",params.get("dataEntity"));
                }
                if(params.get("rowIndex")!= null){
                    showParameter.setCustomParam("rowIndex",params.get("rowIndex"));
                }
            }
            // 新增/编辑均需要将此时的基准最低分和基准最高分传进去，用来控制上下限
            BigDecimal minScore = (BigDecimal)getModel().getValue("minscore");
            BigDecimal maxScore = (BigDecimal)getModel().getValue("maxscore");
            showParameter.setCustomParam("minscore",minScore);
            showParameter.setCustomParam("maxscore",maxScore);
        }
        // 传递不能重复的评分间隔名称 用 ","分割
        String interValNames = getInterValNames(params);
        showParameter.setCustomParam("interValNames",interValNames );
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

    private  String getInterValNames(Map<String, Object> params){
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("systeminterval");
        // Builds the names of every other interval row, joined by commas, for the dialog's
        // uniqueness check. Example: rows A, B and C with rowIndex 1 give "A,C"; a new interval
        // has no row (rowIndex -1) and gets "A,B,C".
        if(params.getOrDefault("rowIndex", -1)!= null){
            int rowIndex = (int) params.getOrDefault("rowIndex", -1);
            if(entryEntity !=null && entryEntity.size()>0){
                StringBuilder sb = new StringBuilder();
                // 修改超链接进来，不应该包括自身名称
                for (int i = 0;i<entryEntity.size();i++) {
                    if(i == rowIndex){
                        continue;
                    }
                    sb.append(entryEntity.get(i).getString("intervalnameshow"));
                    sb.append(',');
                }
                // When the edited row is the only row, nothing is appended and null is returned
                // instead of an empty string.
                if(sb.length()>1){
                    // 去掉最后一个 ","
                    return sb.substring(0,sb.length()-1);
                }
            }
        }
        return null;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Null return data means the dialog closed without returning anything, so neither the
        // cache nor the entry changes.
        Map<String, Object>  returnData= (Map)closedCallBackEvent.getReturnData();
        if(returnData== null){
            return;
        }

        switch (actionId){
            case "addinterval_closecallback":
                doWithAddCallBack(returnData);
                break;
            case  "editinterval_closecallback":
                doWithHyperLinkCallBack(returnData);
                break;
            default: break;
        }

    }

    /**
     *
     * @param returnData 评分间隔新增视图的返回值
     */
    private void doWithAddCallBack(Map<String, Object> returnData){
        // 弹窗返回给主页面，增加分录行，并把返回的数据追加到缓存数组（反序列化后再序列化）
        DynamicObject dy =(DynamicObject) returnData.get("dataEntity");

        Object interValCacheObj =getModel().getValue("intervalbase64");


        // With no cache yet, the new interval becomes a one-element array. Otherwise it is
        // appended after deserializing, so its array position equals the row that renderEntry
        // appends next. Example: two cached intervals put the new one at index 2, and row 2 is
        // created.
        DynamicObject[] scoreIntervalDyArrToCache =  new DynamicObject[]{dy};
        if(interValCacheObj instanceof String){
            String interValCacheStr = (String) interValCacheObj;
            if(!HRStringUtils.isEmpty(interValCacheStr)){
                DynamicObject[] scoreIntervalDys = (DynamicObject[])SerializationUtils.deSerializeFromBase64(interValCacheStr);
                List<DynamicObject> scoreIntervalDyList = Arrays.stream(scoreIntervalDys).collect(Collectors.toList());
                scoreIntervalDyList.add(dy);
                scoreIntervalDyArrToCache = scoreIntervalDyList.toArray(new DynamicObject[0]);
            }
        }
        setInterValArr(scoreIntervalDyArrToCache);
        renderEntry(dy);
        showSuccessMsg(dy);
    }

    /**
     *   渲染分录
     * @param scoreInterValDy 评分间隔实体
     */
    private void renderEntry(DynamicObject scoreInterValDy){
        // Only the display fields of the appended row are filled; the grid is then redrawn to show
        // the new row.
        int rowIndexNew = getModel().createNewEntryRow("systeminterval");
        getModel().setValue("intervalnameshow",scoreInterValDy.getString("name"),rowIndexNew);
        getModel().setValue("scoreinfoshow",scoreInterValDy.getString("scoreinfo"),rowIndexNew);
        this.getView().updateView("systeminterval");
    }

    /**
     *
     * @param returnData 评分间隔超链接视图返回
     */
    private void doWithHyperLinkCallBack(Map<String, Object> returnData){
        DynamicObject dy =(DynamicObject) returnData.get("dataEntity");
        // rowIndex comes back from the dialog as the value originally passed in by
        // showInterValFromHyper.
        int rowIndex = (int)returnData.get("rowIndex");

        DynamicObject[] interValArr = getInterValArr();
        if(interValArr == null){
            return;
        }
        // An index past the end of the cache is ignored, so neither the cache nor the row changes.
        if(rowIndex >= interValArr.length){
            return;
        }
        // getInterValArr returns a freshly deserialized copy, so the replaced element only
        // persists once the array is written back into intervalbase64.
        interValArr[rowIndex] = dy;
        setInterValArr(interValArr);
        getModel().setValue("intervalnameshow",dy.getString("name"),rowIndex);
        getModel().setValue("scoreinfoshow",dy.getString("scoreinfo"),rowIndex);
        showSuccessMsg(dy);
    }

    /**
     * 提示语
     * @param dy 评分间隔实体
     */
    private void showSuccessMsg(DynamicObject dy){
        // The three placeholders take the interval's gears, minvalue and maxvalue, in that order.
        String successMsg = ResManager.loadKDString("评分间隔设置成功，档位数：{0}，最小值：{1}，最大值：{2}。",
                "ScoreSystemEdit_9", "hrmp-hbss-formplugin",
                new Object[] {dy.getBigDecimal(GEARS),dy.getBigDecimal(MINVALUE),dy.getBigDecimal(MAXVALUE)});
        getView().showSuccessNotification(successMsg);
    }
    /**
     * 评分间隔删除更新缓存
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        // 删除
        if(HRStringUtils.equals("systeminterval",e.getEntryProp().getName())){
            // Only deletions on systeminterval touch the cache; other entries are ignored.
            int[] rowIndexs = e.getRowIndexs();

            DynamicObject[] interValArr = getInterValArr();
            if( interValArr == null){
                return;
            }
            List<DynamicObject> interValList = Arrays.stream(interValArr).collect(Collectors.toList());
            // 倒序删除，避免索引错位
            for (int i = rowIndexs.length-1; i >= 0; i--) {
                // rowIndexs[i] is an int, so List.remove removes by position rather than by
                // object. Example: deleting rows 1 and 3 removes index 3 first and then index 1,
                // which keeps index 1 pointing at the right element.
                interValList.remove(rowIndexs[i]);
            }
            DynamicObject[] interValArrAfter =  interValList.toArray(new DynamicObject[0]);
            setInterValArr(interValArrAfter);
        }

    }

    private DynamicObject[] getInterValArr(){
        // Returns null for an empty field. Otherwise each call deserializes a new array, so
        // callers must write changes back through setInterValArr.
        String interValBase64 = (String)getModel().getValue("intervalbase64");
        if(!HRStringUtils.isEmpty(interValBase64)){
            return (DynamicObject[])SerializationUtils.deSerializeFromBase64(interValBase64);
        }
        return null;
    }

    /**
     * Overwrites the whole cache; every add, edit and delete path rewrites the full serialized
     * array.
     */
    private void setInterValArr(DynamicObject[] interValArr){
        String interValBase64 =SerializationUtils.serializeToBase64(interValArr);
        getModel().setValue("intervalbase64",interValBase64);
    }

    private boolean checkTagEntry() {
        // Reports the first row whose tag is empty, shows a tip and returns true so save is
        // cancelled; an empty tag entry passes.
        DynamicObjectCollection dynamicObjectCollection = getModel().getEntryEntity(TAG_ENTRY_ENTITY);
        if (!ObjectUtils.isEmpty(dynamicObjectCollection) && dynamicObjectCollection.size() > 0) {
            for (DynamicObject dyc : dynamicObjectCollection) {
                //判断标签是否为空
                if (HRStringUtils.isEmpty(dyc.getString("tag"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("“标签”不能为空",
                            "ScoreSystemEdit_8", "hrmp-hbss-formplugin"));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 操作后刷新界面
     *
     * @param afterDoOperationEventArgs 操作后事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        // Only a successful confirmchangenoaudit or save rebuilds the history entry. The entry is
        // cleared first so versions are not listed twice, and the data-changed flag is reset so
        // the refill does not count as an unsaved edit.
        if (!HRObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult())){
            if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                if( HRStringUtils.equals(operate.getOperateKey(), CONFIRM_CHANGE_NO_AUDIT)||HRStringUtils.equals(operate.getOperateKey(), "save")){
                    this.getModel().deleteEntryData(HIS_ENTRY_ENTITY);
                    DynamicObject[] dynamicObjects = ScoreSystemApplicationService.getInstance().getHisScoreSystem(this.getModel().getDataEntity().getLong("boid"));
                    HistoryVersionShowUtil.initInsEntry(dynamicObjects, (AbstractFormDataModel) this.getModel(), this.getView());
                    this.getModel().setDataChanged(false);
                    this.getView().updateView();
                }
            }
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setSkipNoField(true);
    }
}
