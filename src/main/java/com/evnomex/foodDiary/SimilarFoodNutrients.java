/*
 * Carries one food's nutrient figures together with its date, course id, quantity, unit, company
 * name, an int dirty value and a selected flag. Every value comes in through the constructor.
 * Afterwards only calories, fiber, protein and sodium can be replaced, through the four short
 * setters, and every field can be read through a getter.
 */
package com.evnomex.foodDiary;

public class SimilarFoodNutrients {
    private int id;
    private long foodId;
    private String foodName;
    /**
     * Nutrient amounts are held as whole ints, so fractional values cannot be stored here.
     */
    private int fiber;
    private int protein;
    private int sodium;
    private int calories;
    private int course_id;
    private int dirty;
    private String date;
    private String company_name;
    private int qty;
    private String unit;
    private boolean selected;
    
 /**
  * Arguments arrive in a different order from the field declarations: date and course_id come
  * right after the name, and calories comes before fiber. Positional callers must follow this
  * signature, not the field list.
  */
 public SimilarFoodNutrients(int id, long foodId, String foodName, String date, int course_id,
		int calories, int fiber, int protein, int sodium, int dirty, String company_name, int qty, String unit, boolean selected) {
	    this.id = id;
	    this.foodId = foodId;
	    this.foodName = foodName;
	    this.calories = calories;
	    this.fiber = fiber;
	    this.protein = protein;
	    this.sodium = sodium;
	    this.course_id = course_id;
	    this.dirty = dirty;
	    this.date = date;
	    this.company_name = company_name;
	    this.qty = qty;
	    this.unit = unit;
	    this.selected = selected;
	}
 
 /**
  * Each of the four setters overwrites one nutrient value and leaves the other fields as they
  * were.
  */
 public void setCal(int _cal){
	 this.calories = _cal;
 }
 
 public void setFib(int _fib){
	 this.fiber = _fib;
 }
 
 public void setPro(int _pro){
	 this.protein = _pro;
 }
 
 public void setSod(int _sod){
	 this.sodium = _sod;
 }

public int getId() {
	return id;
}

public long getFoodId() {
	return foodId;
}

public String getFoodName() {
	return foodName;
}

public int getCalories() {
	return calories;
}

public int getFiber() {
	return fiber;
}

public int getProtein() {
	return protein;
}

public int getSodium() {
	return sodium;
}

public int getcourseId() {
	return course_id;
}

public int getDirty() {
	return dirty;
}

public String getDate() {
	return date;
}

public String getCompanyName() {
	return company_name;
}

public int getQty() {
	return qty;
}

public String getUnit() {
	return unit;
}

public boolean isSelected() {
	return selected;
}
}
