package com.zenredor.util.retrofit.models;

/** The platform's record of an answer (interested or skip) about another user. */
public class Answer {
}
