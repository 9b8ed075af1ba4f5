/*
 * Runs a Processing sketch of a 100 by 80 sheet of particles joined to their four grid neighbours
 * by springs, which two mouse-chasing balls tear apart. setup lays out the grid and stores each
 * interior particle's neighbour indices in its own float slots. Each frame, draw moves the balls,
 * kills particles they touch, draws every particle, applies spring forces, drops particles left
 * with fewer than two live neighbours, and then integrates positions. Edge particles never receive
 * velocity, so they act as fixed anchors, and a mouse press rebuilds everything through setup.
 */
import processing.core.PApplet;

@SuppressWarnings("serial")
public class stoneSkipping extends PApplet {
	public void settings() {
		// P3D is needed because the spring lines are drawn with z coordinates.
		size(1000, 800, P3D);
	}

	float[] rightNode = new float[3];
	float[] upNode = new float[3];
	float[] leftNode = new float[3];
	float[] downNode = new float[3];

	boolean record, seedCountBool;
	boolean vibrate;

	float damping = 0.5f;
	float g = 9.81f;
	int HOR = 100;
	int VER = 80;
	/**
	 * Gain applied to the whole spring-plus-damping term each frame, so it acts as both stiffness
	 * and time step.
	 */
	float k = 0.01f;
	// particle▼
	// 0x 1y 2z 3vx 4vy 5vz 6mass 7生存
	// 隣接節点の添字: 8,9右 10,11上 12,13左 14,15下
	float[][][] particle = new float[HOR][VER][16];

	/**
	 * Two chasing balls, laid out as x, y, vx, vy; the first kills particles within 2 pixels, the
	 * second within 3.
	 */
	float[] destroyer = new float[4];
	float[] destroyer2 = new float[4];

	public void setup() {
		colorMode(RGB, 255);
		// 初期位置を設定
		for (int i = 0; i < HOR; i ++) {
			for (int j = 0; j < VER; j ++) {
				// Spacing is 10 pixels from an offset of 15, so particle (2,3) starts at (35,45).
				particle[i][j][0] = i * 10 + 15;
				particle[i][j][1] = j * 10 + 15;
				particle[i][j][2] = 0;// 隣接設定の先にここの設定
				particle[i][j][7] = 1;// 生存
			}
		}

		// Only interior particles get velocity and neighbour indices. Edge slots keep their
		// default zeros, and because the spring loop skips the edges, their velocity stays zero
		// and they never move.
		for (int i = 1; i < HOR - 1; i++) {
			for (int j = 1; j < VER - 1; j++) {
				particle[i][j][3] = 0;// vx
				particle[i][j][4] = 0;// vy
				particle[i][j][5] = 0;// vz
				particle[i][j][6] = 1;
				// ※2次元の隣接ノード
				particle[i][j][8] = i + 1;// 右1
				particle[i][j][9] = j;
				particle[i][j][10] = i;// 上1
				particle[i][j][11] = j + 1;
				particle[i][j][12] = i - 1;// 左1
				particle[i][j][13] = j;
				particle[i][j][14] = i;// 下1
				particle[i][j][15] = j - 1;
			}
		}

		// 力を与える球0,1-x,y座標 2,3-vx,vy
		destroyer[0] = random(width);
		destroyer[1] = random(height);
		destroyer[2] = 0;
		destroyer[3] = 0;
		destroyer2[0] = random(width);
		destroyer2[1] = random(height);
		destroyer2[2] = 0;
		destroyer2[3] = 0;
	}

	public void draw() {
		background(20);
		// 力を与える球-------------
		fill(153, 80, 60);
		ellipse(destroyer[0], destroyer[1], 8, 8);
		fill(100, 80, 60);
		ellipse(destroyer2[0], destroyer2[1], 12, 12);

		// 力を与える球移動処理
		destroyer[2] += (mouseX - destroyer[0]) * 0.001f;
		destroyer[3] += (mouseY - destroyer[1]) * 0.001f;
		destroyer2[2] += (mouseX - destroyer2[0]) * 0.001f;
		destroyer2[3] += (mouseY - destroyer2[1]) * 0.001f;
		destroyer[2] *= 0.95f;
		destroyer[3] *= 0.95f;
		destroyer2[2] *= 0.93f;
		destroyer2[3] *= 0.93f;
		destroyer[0] += destroyer[2];
		destroyer[1] += destroyer[3];
		destroyer2[0] += destroyer2[2];
		destroyer2[1] += destroyer2[3];

		// 力を与える球壁跳ね返り
		if (destroyer[0] > width || destroyer[0] < 0) {
			destroyer[2] *= -1;
		}
		if (destroyer[1] > height || destroyer[1] < 0) {
			destroyer[3] *= -1;
		}
		if (destroyer2[0] > width || destroyer2[0] < 0) {
			destroyer2[2] *= -1;
		}
		if (destroyer2[1] > height || destroyer2[1] < 0) {
			destroyer2[3] *= -1;
		}

		// 死亡処理------------------------------------------
		for (int i = 0; i < HOR; i++) {
			for (int j = 0; j < VER; j++) {
				// 破壊
				if (dist(particle[i][j][0], particle[i][j][1], destroyer[0], destroyer[1]) < 2) {
					particle[i][j][7] = 0;
				}
				if (dist(particle[i][j][0], particle[i][j][1], destroyer2[0], destroyer2[1]) < 3) {
					particle[i][j][7] = 0;
				}
			}
		}

		// 背景
		fill(1, 1, 1, 51);
		rect(1, 1, width, height);

		// --点表示以下
		for (int i = 0; i < HOR; i++) {
			for (int j = 0; j < VER; j++) {
				noStroke();
				// 粒子本体
				if (particle[i][j][7] == 1) {
					fill(182, 233, 150, 20);
				} else {
					fill(150, 182, 233, 5);
				}
				rect(particle[i][j][0], particle[i][j][1], 8, 8);
			}
		}

		// 以上-------描画
		fill(0.5f,0.1f,0.1f);
		// seedCount is declared outside the loop and is reset only for live particles.
		int seedCount = 0;
		for (int i = 1; i < HOR - 1; i++) {
			for (int j = 1; j < VER - 1; j++) {
				if (particle[i][j][7] == 1) {
					seedCount = 0;
					// 構成長さをそれぞれ存在チェックの上設定
					if (particle[PApplet.parseInt(particle[i][j][8])][PApplet.parseInt(particle[i][j][9])][7] == 1) {
						rightNode[0] = particle[PApplet.parseInt(particle[i][j][8])][PApplet.parseInt(particle[i][j][9])][0];
						rightNode[1] = particle[PApplet.parseInt(particle[i][j][8])][PApplet.parseInt(particle[i][j][9])][1];
						rightNode[2] = particle[PApplet.parseInt(particle[i][j][8])][PApplet.parseInt(particle[i][j][9])][2];
						seedCount++;
					} else {
						rightNode[0] = rightNode[1] = rightNode[2] = 0;
					}
					if (particle[PApplet.parseInt(particle[i][j][10])][PApplet.parseInt(particle[i][j][11])][7] == 1) {
						upNode[0] = particle[PApplet.parseInt(particle[i][j][10])][PApplet.parseInt(particle[i][j][11])][0];
						upNode[1] = particle[PApplet.parseInt(particle[i][j][10])][PApplet.parseInt(particle[i][j][11])][1];
						upNode[2] = particle[PApplet.parseInt(particle[i][j][10])][PApplet.parseInt(particle[i][j][11])][2];
						seedCount++;
					} else {
						upNode[0] = upNode[1] = upNode[2] = 0;
					}
					if (particle[PApplet.parseInt(particle[i][j][12])][PApplet.parseInt(particle[i][j][13])][7] == 1) {
						leftNode[0] = particle[PApplet.parseInt(particle[i][j][12])][PApplet.parseInt(particle[i][j][13])][0];
						leftNode[1] = particle[PApplet.parseInt(particle[i][j][12])][PApplet.parseInt(particle[i][j][13])][1];
						leftNode[2] = particle[PApplet.parseInt(particle[i][j][12])][PApplet.parseInt(particle[i][j][13])][2];
						seedCount++;
					} else {
						leftNode[0] = leftNode[1] = leftNode[2] = 0;
					}
					if (particle[PApplet.parseInt(particle[i][j][14])][PApplet.parseInt(particle[i][j][15])][7] == 1) {
						downNode[0] = particle[PApplet.parseInt(particle[i][j][14])][PApplet.parseInt(particle[i][j][15])][0];
						downNode[1] = particle[PApplet.parseInt(particle[i][j][14])][PApplet.parseInt(particle[i][j][15])][1];
						downNode[2] = particle[PApplet.parseInt(particle[i][j][14])][PApplet.parseInt(particle[i][j][15])][2];
						seedCount++;
					} else {
						downNode[0] = downNode[1] = downNode[2] = 0;
					}

					// 構成長さ-------------------------------------
					// 描画(constraints)
					stroke(0,0,0,51);
					fill(1);

					// 右線 各々null対応
					if (rightNode[0] != 0) {

						line(particle[i][j][0], particle[i][j][1], particle[i][j][2], rightNode[0], rightNode[1],
								rightNode[2]);

						pushMatrix();
						translate((particle[i][j][0] + rightNode[0]) / 2, (particle[i][j][1] + rightNode[1]) / 2,
								(particle[i][j][2] + rightNode[2]) / 2);

						popMatrix();
					}

					// 上線
					if (upNode[0] != 0) {
						line(particle[i][j][0], particle[i][j][1], particle[i][j][2], upNode[0], upNode[1], upNode[2]);
						pushMatrix();
						translate((particle[i][j][0] + upNode[0]) / 2, (particle[i][j][1] + upNode[1]) / 2,
								(particle[i][j][2] + upNode[2]) / 2);

						popMatrix();
					}

					// 固定点の表示---
					if (i == 1 && particle[0][j][7] != 0) {
						line(particle[0][j][0], particle[0][j][1], particle[0][j][2], particle[i][j][0],
								particle[i][j][1], particle[i][j][2]);
						pushMatrix();
						translate((particle[0][j][0] + particle[i][j][0]) / 2, (particle[0][j][1] + particle[i][j][1]) / 2,
								(particle[0][j][2] + particle[i][j][2]) / 2);

						popMatrix();
					}
					// 固定点の表示---
					if (j == 1 && particle[i][0][7] != 0) {
						line(particle[i][0][0], particle[i][0][1], particle[i][0][2], particle[i][j][0],
								particle[i][j][1], particle[i][j][2]);
						pushMatrix();
						translate((particle[i][0][0] + particle[i][j][0]) / 2, (particle[i][0][1] + particle[i][j][1]) / 2,
								(particle[i][0][2] + particle[i][j][2]) / 2);
						popMatrix();

					}

					// The sum of live neighbour positions minus seedCount times this position
					// pulls the particle toward their average, and missing neighbours drop out of
					// both parts. For example, x=100 with right at 112, left at 90, and up and
					// down at 100 gives 402-400=2, so vx gains 0.01*(2-0.5*vx).
					particle[i][j][3] += k * (leftNode[0] + rightNode[0] + upNode[0] + downNode[0]
							- seedCount * particle[i][j][0] - damping * particle[i][j][3]);
					particle[i][j][4] += k * (leftNode[1] + rightNode[1] + upNode[1] + downNode[1]
							- seedCount * particle[i][j][1] - damping * particle[i][j][4]);
					particle[i][j][5] += k * (leftNode[2] + rightNode[2] + upNode[2] + downNode[2]
							- seedCount * particle[i][j][2] - damping * particle[i][j][5]);
				}
				// 点が軸線一本か以下ならば存在を消す
				if (seedCount < 2) {
					particle[i][j][7] = 0;
				}

			}
		}

		// 生存している点の位置を速度で更新
		for (int i = 0; i < HOR; i++) {
			for (int j = 0; j < VER; j++) {
				if (particle[i][j][7] == 1) {
					particle[i][j][0] += particle[i][j][3];
					particle[i][j][1] += particle[i][j][4];
					particle[i][j][2] += particle[i][j][5];
				}
			}
		}

	}

	public void mousePressed() {
		// Calling setup again restores the full grid, live flags and interior velocities, and
		// drops the balls at new random spots.
		setup();
	}

	public static void main(String[] passedArgs) {
		String[] appletArgs = new String[] { "stoneSkipping" };
		if (passedArgs != null) {
			// The class name comes first so PApplet.main knows which sketch to start, and any
			// passed arguments follow it.
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
