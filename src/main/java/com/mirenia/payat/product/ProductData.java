/*
 * Holds one product's name, price, item number, count, photo path and comment, all kept as strings
 * and never validated. Being Serializable, it can be passed in a Bundle or Intent extra. The
 * six-argument constructor takes the photo before the comment, which is not the order of the
 * fields.
 */
package com.mirenia.payat.product;

import java.io.Serializable;

public class ProductData implements Serializable {
	String productName;
	String productPrice ;
	String productComment;
	String productItemNo;
	String productCount;
	String productPhoto;

	public String getPhoto() {
		return productPhoto;
	}

	public String getComment() {
		return productComment;
	}

	public void setComment(String string) {
		this.productComment = string;
	}

	public void setPhoto(String photo) {
		this.productPhoto = photo;
	}

	public ProductData(){
		
	}
	public ProductData(String productName, String productPrice, String productItemNo, String productCount, String productPhoto, String productComment){
		this.productName = productName;
		this.productPrice = productPrice;
		this.productComment = productComment;
		this.productItemNo = productItemNo;
		this.productCount = productCount;
		this.productPhoto = productPhoto;				
	}
	
	public String getName() {
		return productName;
	}
	public void setName(String name) {
		this.productName = name;
	}
	public String getPrice() {
		return productPrice;
	}
	public void setPrice(String price) {
		this.productPrice = price;
	}
	public String getItem_no() {
		return productItemNo;
	}
	public void setItem_no(String item_no) {
		this.productItemNo = item_no;
	}
	public String getCount() {
		return productCount;
	}
	public void setCount(String count) {
		this.productCount = count;
	}
}
