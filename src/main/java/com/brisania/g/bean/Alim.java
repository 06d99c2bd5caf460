/*
 * Holds one notice record as plain mutable fields (an index, message text, a code, a registration
 * date string and a view flag), with a getter and setter for each and no validation, so any value,
 * including null, is stored as given.
 */
package com.brisania.g.bean;

public class Alim {

    private String _view_flag;

    public String get_view_flag() {
        return _view_flag;
    }

    public void set_view_flag(String _view_flag) {
        this._view_flag = _view_flag;
    }

    private int _idx;
    private String _msg;
    private String _ui_code;
    private String _regdate;

    public int get_idx() {
        return _idx;
    }

    public void set_idx(int _idx) {
        this._idx = _idx;
    }

    public String get_msg() {
        return _msg;
    }

    public void set_msg(String _msg) {
        this._msg = _msg;
    }

    public String get_ui_code() {
        return _ui_code;
    }

    public void set_ui_code(String _ui_code) {
        this._ui_code = _ui_code;
    }

    public String get_regdate() {
        return _regdate;
    }

    public void set_regdate(String _regdate) {
        this._regdate = _regdate;
    }
}
