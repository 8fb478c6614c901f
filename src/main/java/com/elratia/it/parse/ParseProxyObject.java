/*
 * Keeps one shared ParseObject in a lazily created singleton so different callers can hand it to
 * one another; the setter, getter and clear methods all act on that single instance's field.
 */
package com.elratia.it.parse;

import com.parse.ParseObject;

public class ParseProxyObject {

    private static ParseProxyObject self;
    private ParseObject parseObject;

    public static ParseProxyObject getInstance() {
        if (self == null) self = new ParseProxyObject();
        return self;
    }

    public void setParseObject(ParseObject parseObject) {
        self.parseObject = parseObject;
    }

    public ParseObject getParseObject() {
        return self.parseObject;
    }

    public void clearParseObject() {
        self.parseObject = null;
    }
}
