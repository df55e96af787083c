/*
 * Computes the point at a given angle on a circle and stores it in posX and posY, which start at
 * 0, so call CalcArcEndPointXY before the getters. Since screen Y grows downward, angles run
 * clockwise from the positive X axis, and each quadrant is worked from an acute angle.
 */
package com.garbevan.box.widget;

public class XChartCalc {
	private float	posX = 0;
	private float	posY = 0;
	// 计算圆弧各个角度的终点XY坐标
	public void CalcArcEndPointXY(float cirX,float cirY,float cirR,float cirAngle){
		// 需要明白，Android的坐标系是左上角为(0,0)点，X轴向右，Y轴向下
		// 正常的坐标系是左下角为(0,0)点，X轴向右，Y轴向上
        float arcAngle = (float)(cirAngle * Math.PI / 180.0);
        // Example: centre (100, 100), radius 50 and angle 90 give (100, 150), directly below the
        // centre.
        if(cirAngle <90.0f){
        	posX = (float)Math.cos(arcAngle)*cirR + cirX;
        	posY = (float)Math.sin(arcAngle)*cirR + cirY;
        }else if(cirAngle == 90.0f){
        	posX = cirX;
        	posY = cirY + cirR;
        }else if((cirAngle > 90.0f) && (cirAngle < 180.0f)){
        	arcAngle = (float)((180.0f-cirAngle) * Math.PI / 180.0);
        	posX = cirX - (float)Math.cos(arcAngle)*cirR;
        	posY = (float)Math.sin(arcAngle)*cirR + cirY;
		}else if(cirAngle == 180.0f){
			posX = cirX-cirR;
			posY = cirY;
		}else if((cirAngle > 180.0f) && (cirAngle < 270.0f)){
			arcAngle = (float)((cirAngle-180.0f) * Math.PI / 180.0);
	    	posX = cirX - (float)Math.cos(arcAngle)*cirR;
	    	posY = cirY - (float)Math.sin(arcAngle)*cirR;
		}else if(cirAngle == 270.0f){
			posX = cirX;
			posY = cirY-cirR;
		}else{
			arcAngle = (float)((360.0f-cirAngle) * Math.PI / 180.0);
	    	posX = (float)Math.cos(arcAngle)*cirR + cirX;
	    	posY = cirY - (float)Math.sin(arcAngle)*cirR;
		}
    }
	// 取出当前的X点坐标
	public float getPosX(){
		return posX;
	}
	// 取出当前的Y点坐标
	public float getPosY(){
		return posY;
	}
}
