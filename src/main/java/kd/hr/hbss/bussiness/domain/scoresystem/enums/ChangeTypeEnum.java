/*
 * The kinds of change recorded in a scoring setup's changetype; the codes sort in declaration order.
 */
package kd.hr.hbss.bussiness.domain.scoresystem.enums;

public enum ChangeTypeEnum {
    NAME_CHANGE("1"),
    DESCRIPTION_CHANGE("2"),
    BASE_SCORE_CHANGE("3"),
    SCORE_TAG_CHANGE("4");

    private final String changeType;

    ChangeTypeEnum(String changeType) {
        this.changeType = changeType;
    }

    public String getChangeType() {
        return changeType;
    }
}
