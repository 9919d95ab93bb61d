/*
 * Holds a type string, an array of factory strings and a message, all set together by the
 * constructor and printed by toString. The inner Factory class pairs a name with a describe text.
 * Because Factory is non-static, an instance can only be created through a RegisterErrorBean.
 */
package com.telnovan.goodspda.bean;

import java.util.Arrays;

@SuppressWarnings("all")
public class RegisterErrorBean {

    private String type;

    /**
     * The array holds plain strings, not Factory objects, and it is stored and returned as the
     * same reference.
     */
    private String[] factory;

    private String msg;

    public String getType() {
        return type;
    }

    public String[] getFactory() {
        return factory;
    }

    public String getMsg() {
        return msg;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFactory(String[] factory) {
        this.factory = factory;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public RegisterErrorBean(String type, String[] factory, String msg) {
        this.type = type;
        this.factory = factory;
        this.msg = msg;
    }

    public class Factory {
        private String name;

        private String describe;

        public String getName() {
            return name;
        }

        public String getDescribe() {
            return describe;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public Factory(String name, String describe) {
            this.name = name;
            this.describe = describe;
        }

        @Override
        public String toString() {
            return "Factory [name=" + name + ", describe=" + describe + "]";
        }

    }

    @Override
    public String toString() {
        // Uses Arrays.toString, so the factory entries themselves are printed: the entries a and b
        // print as [a, b], and a null array prints as null.
        return "RegisterErrorBean [type=" + type + ", factory="
                + Arrays.toString(factory) + ", msg=" + msg + "]";
    }
}
