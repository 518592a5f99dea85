/*
 * Wraps a list of Integer sign-in values, which is read and replaced through its getter and setter
 * and is null until set.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

public class SignInList extends BaseBean {

    private static final long serialVersionUID = -6706297275159642956L;

    public ArrayList<Integer> getSignInList() {
        return signInList;
    }

    public void setSignInList(ArrayList<Integer> signInList) {
        this.signInList = signInList;
    }

    private ArrayList<Integer> signInList;

}
