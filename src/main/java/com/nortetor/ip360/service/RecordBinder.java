/*
 * Empty Binder subclass that adds no members of its own.
 */
package com.nortetor.ip360.service;

import android.os.Binder;

public class RecordBinder extends Binder {
}
