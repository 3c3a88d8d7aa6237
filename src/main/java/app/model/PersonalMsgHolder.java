/*
 * Wraps one PersonalMsgBean passed to the constructor; getMsg returns that same reference.
 */
package app.model;

import com.nortetor.ip360.bean.PersonalMsgBean;

public class PersonalMsgHolder {
    PersonalMsgBean msg;

    public PersonalMsgHolder(PersonalMsgBean msg) {
        this.msg = msg;
    }

    public PersonalMsgBean getMsg() {
        return msg;
    }
}
