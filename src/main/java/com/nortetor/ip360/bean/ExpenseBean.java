package com.nortetor.ip360.bean;

import app.http.ApiResponse;

/** The charge for a record (getExpense): code 200 = paid. */
public class ExpenseBean extends ApiResponse {
}
