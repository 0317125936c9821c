package com.brivevex.com.brivevex.bean;

/**
 * One line of an engineer's rating summary: how many people gave this star value ("1".."5").
 */
public class GcsinfoBean {
    private String people;
    private String star;

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }
}
