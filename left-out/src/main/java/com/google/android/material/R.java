package com.google.android.material;

public final class R {
  public static final class anim {
  }

  public static final class animator {
    public static int a = 2130837535;
    public static int b = 2130837536;
    public static int c = 2130837537;
    public static int d = 2130837538;
    public static int e = 2130837540;
    public static int f = 2130837541;
    public static int g = 2130837542;
    public static int h = 2130837543;
  }

  public static final class attr {
    public static int a = 2130968685;
    public static int b = 2130968731;
    public static int c = 2130968733;
    public static int d = 2130968879;
    public static int e = 2130968933;
    public static int f = 2130968934;
    public static int g = 2130968938;
    public static int h = 2130968939;
    public static int i = 2130968949;
    public static int j = 2130968951;
    public static int k = 2130968965;
    public static int l = 2130968971;
    public static int m = 2130969042;
    public static int n = 2130969129;
    public static int o = 2130969136;
    public static int p = 2130969137;
    public static int q = 2130969138;
    public static int r = 2130969160;
    public static int s = 2130969278;
    public static int t = 2130969286;
    public static int u = 2130969355;
    public static int v = 2130969392;
    public static int w = 2130969393;
    public static int x = 2130969615;
    public static int y = 2130969621;
    public static int z = 2130969624;
    public static int A = 2130969625;
    public static int B = 2130969629;
    public static int C = 2130969639;
    public static int D = 2130969640;
    public static int E = 2130969647;
    public static int F = 2130969650;
    public static int G = 2130969660;
    public static int H = 2130969667;
    public static int I = 2130969668;
    public static int J = 2130969669;
    public static int K = 2130969736;
    public static int L = 2130969749;
    public static int M = 2130969750;
    public static int N = 2130969753;
    public static int O = 2130969754;
    public static int P = 2130969756;
    public static int Q = 2130969758;
    public static int R = 2130969759;
    public static int S = 2130969760;
    public static int T = 2130969764;
    public static int U = 2130969765;
    public static int V = 2130969766;
    public static int W = 2130969768;
    public static int X = 2130969772;
    public static int Y = 2130969782;
    public static int Z = 2130969788;
    public static int a0 = 2130969806;
    public static int b0 = 2130969978;
    public static int c0 = 2130969989;
    public static int d0 = 2130970027;
    public static int e0 = 2130970038;
    public static int f0 = 2130970040;
    public static int g0 = 2130970041;
    public static int h0 = 2130970149;
    public static int i0 = 2130970150;
    public static int j0 = 2130970151;
    public static int k0 = 2130970152;
    public static int l0 = 2130970153;
    public static int m0 = 2130970154;
    public static int n0 = 2130970155;
    public static int o0 = 2130970156;
    public static int p0 = 2130970157;
    public static int q0 = 2130970260;
    public static int r0 = 2130970295;
    public static int s0 = 2130970364;
    public static int t0 = 2130970400;
    public static int u0 = 2130970495;
  }

  public static final class bool {
    public static int a = 2131034119;
  }

  public static final class color {
    public static int A = 2131100653;
    public static int B = 2131100654;
    public static int C = 2131100655;
    public static int D = 2131100656;
    public static int E = 2131100657;
    public static int F = 2131100658;
    public static int G = 2131100659;
    public static int H = 2131100660;
    public static int I = 2131100661;
    public static int J = 2131100662;
    public static int K = 2131100663;
    public static int L = 2131100664;
    public static int M = 2131100665;
    public static int N = 2131100666;
    public static int O = 2131100667;
    public static int P = 2131100668;
    public static int Q = 2131100669;
    public static int R = 2131100683;
    public static int S = 2131100708;
    public static int T = 2131100735;
    public static int U = 2131100736;
    public static int V = 2131100739;
    public static int a = 2131099797;
    public static int b = 2131100624;
    public static int c = 2131100625;
    public static int d = 2131100626;
    public static int e = 2131100627;
    public static int f = 2131100628;
    public static int g = 2131100629;
    public static int h = 2131100630;
    public static int i = 2131100631;
    public static int j = 2131100632;
    public static int k = 2131100633;
    public static int l = 2131100634;
    public static int m = 2131100635;
    public static int n = 2131100636;
    public static int o = 2131100637;
    public static int p = 2131100638;
    public static int q = 2131100639;
    public static int r = 2131100640;
    public static int s = 2131100641;
    public static int t = 2131100642;
    public static int u = 2131100643;
    public static int v = 2131100644;
    public static int w = 2131100645;
    public static int x = 2131100646;
    public static int y = 2131100649;
    public static int z = 2131100650;
  }

  public static final class dimen {
    public static int A = 2131165943;
    public static int B = 2131165950;
    public static int C = 2131165991;
    public static int D = 2131165992;
    public static int E = 2131165999;
    public static int F = 2131166007;
    public static int G = 2131166015;
    public static int H = 2131166016;
    public static int I = 2131166017;
    public static int J = 2131166018;
    public static int K = 2131166019;
    public static int L = 2131166020;
    public static int M = 2131166117;
    public static int N = 2131166118;
    public static int O = 2131166119;
    public static int P = 2131166125;
    public static int Q = 2131166128;
    public static int R = 2131166133;
    public static int S = 2131166134;
    public static int T = 2131166135;
    public static int U = 2131166136;
    public static int V = 2131166137;
    public static int W = 2131166138;
    public static int X = 2131166150;
    public static int Y = 2131166151;
    public static int Z = 2131166152;
    public static int a0 = 2131166153;
    public static int b0 = 2131166158;
    public static int c0 = 2131166159;
    public static int d0 = 2131166165;
    public static int e0 = 2131166166;
    public static int f0 = 2131166168;
    public static int g0 = 2131166170;
    public static int h0 = 2131166171;
    public static int i0 = 2131166174;
    public static int j0 = 2131166206;
    public static int k0 = 2131166207;
    public static int l0 = 2131166209;
    public static int m0 = 2131166213;
    public static int n0 = 2131166214;
    public static int o0 = 2131166215;
    public static int p0 = 2131166226;
    public static int q0 = 2131166227;
    public static int r0 = 2131166228;
    public static int s0 = 2131166229;
    public static int t0 = 2131166230;
    public static int u0 = 2131166231;
    public static int v0 = 2131166252;
    public static int w0 = 2131166254;
    public static int x0 = 2131166275;
    public static int y0 = 2131166276;
    public static int z0 = 2131166277;
    public static int A0 = 2131166286;
    public static int B0 = 2131166288;
    public static int C0 = 2131166299;
    public static int D0 = 2131166320;
    public static int E0 = 2131166333;
    public static int F0 = 2131166339;
    public static int G0 = 2131166346;
    public static int H0 = 2131166347;
    public static int I0 = 2131166348;
    public static int J0 = 2131166349;
    public static int K0 = 2131166354;
    public static int L0 = 2131166359;
    public static int a = 2131165284;
    public static int b = 2131165285;
    public static int c = 2131165305;
    public static int d = 2131165310;
    public static int e = 2131165314;
    public static int f = 2131165315;
    public static int g = 2131165320;
    public static int h = 2131165326;
    public static int i = 2131165335;
    public static int j = 2131165336;
    public static int k = 2131165342;
    public static int l = 2131165424;
    public static int m = 2131165425;
    public static int n = 2131165428;
    public static int o = 2131165429;
    public static int p = 2131165430;
    public static int q = 2131165433;
    public static int r = 2131165437;
    public static int s = 2131165439;
    public static int t = 2131165455;
    public static int u = 2131165462;
    public static int v = 2131165491;
    public static int w = 2131165493;
    public static int x = 2131165495;
    public static int y = 2131165496;
    public static int z = 2131165730;
  }

  public static final class drawable {
    public static int a = 2131230927;
    public static int b = 2131231024;
    public static int c = 2131231130;
    public static int d = 2131231132;
    public static int e = 2131231180;
    public static int f = 2131231181;
    public static int g = 2131231182;
    public static int h = 2131231192;
    public static int i = 2131231195;
    public static int j = 2131231201;
    public static int k = 2131231220;
  }

  public static final class id {
    public static int a = 2131361983;
    public static int b = 2131361996;
    public static int c = 2131361998;
    public static int d = 2131362017;
    public static int e = 2131362051;
    public static int f = 2131362077;
    public static int g = 2131362079;
    public static int h = 2131362080;
    public static int i = 2131362234;
    public static int j = 2131362256;
    public static int k = 2131362296;
    public static int l = 2131362427;
    public static int m = 2131362445;
    public static int n = 2131362446;
    public static int o = 2131362447;
    public static int p = 2131362448;
    public static int q = 2131362449;
    public static int r = 2131362450;
    public static int s = 2131362451;
    public static int t = 2131362452;
    public static int u = 2131362453;
    public static int v = 2131362454;
    public static int w = 2131362455;
    public static int x = 2131362456;
    public static int y = 2131362457;
    public static int z = 2131362459;
    public static int A = 2131362460;
    public static int B = 2131362461;
    public static int C = 2131362462;
    public static int D = 2131362478;
    public static int E = 2131362480;
    public static int F = 2131362481;
    public static int G = 2131362482;
    public static int H = 2131362483;
    public static int I = 2131362485;
    public static int J = 2131362486;
    public static int K = 2131362487;
    public static int L = 2131362488;
    public static int M = 2131362489;
    public static int N = 2131362492;
    public static int O = 2131362493;
    public static int P = 2131362494;
    public static int Q = 2131362495;
    public static int R = 2131362496;
    public static int S = 2131362502;
    public static int T = 2131362504;
    public static int U = 2131362505;
    public static int V = 2131362506;
    public static int W = 2131362507;
    public static int X = 2131362508;
    public static int Y = 2131362509;
    public static int Z = 2131362514;
    public static int a0 = 2131362515;
    public static int b0 = 2131362516;
    public static int c0 = 2131362517;
    public static int d0 = 2131362518;
    public static int e0 = 2131362519;
    public static int f0 = 2131362520;
    public static int g0 = 2131362521;
    public static int h0 = 2131362523;
    public static int i0 = 2131362585;
    public static int j0 = 2131362629;
    public static int k0 = 2131362672;
    public static int l0 = 2131362718;
    public static int m0 = 2131362719;
    public static int n0 = 2131362808;
    public static int o0 = 2131362809;
    public static int p0 = 2131362815;
    public static int q0 = 2131362816;
    public static int r0 = 2131362817;
    public static int s0 = 2131362818;
    public static int t0 = 2131362819;
    public static int u0 = 2131362820;
    public static int v0 = 2131362844;
    public static int w0 = 2131362952;
    public static int x0 = 2131362967;
  }

  public static final class integer {
    public static int a = 2131427330;
    public static int b = 2131427377;
    public static int c = 2131427389;
  }

  public static final class interpolator {
  }

  public static final class layout {
    public static int A = 2131558626;
    public static int B = 2131558627;
    public static int C = 2131558630;
    public static int D = 2131558632;
    public static int E = 2131558633;
    public static int F = 2131558639;
    public static int G = 2131558640;
    public static int a = 2131558459;
    public static int b = 2131558460;
    public static int c = 2131558463;
    public static int d = 2131558464;
    public static int e = 2131558466;
    public static int f = 2131558468;
    public static int g = 2131558469;
    public static int h = 2131558471;
    public static int i = 2131558472;
    public static int j = 2131558473;
    public static int k = 2131558590;
    public static int l = 2131558591;
    public static int m = 2131558592;
    public static int n = 2131558594;
    public static int o = 2131558602;
    public static int p = 2131558603;
    public static int q = 2131558604;
    public static int r = 2131558606;
    public static int s = 2131558607;
    public static int t = 2131558608;
    public static int u = 2131558609;
    public static int v = 2131558617;
    public static int w = 2131558618;
    public static int x = 2131558619;
    public static int y = 2131558621;
    public static int z = 2131558623;
  }

  public static final class plurals {
    public static int a = 2131820546;
  }

  public static final class string {
    public static int a = 2131952190;
    public static int b = 2131952192;
    public static int c = 2131952194;
    public static int d = 2131952197;
    public static int e = 2131952198;
    public static int f = 2131952199;
    public static int g = 2131952247;
    public static int h = 2131952248;
    public static int i = 2131952249;
    public static int j = 2131952287;
    public static int k = 2131952504;
    public static int l = 2131952573;
    public static int m = 2131952707;
    public static int n = 2131952772;
    public static int o = 2131952864;
    public static int p = 2131952865;
    public static int q = 2131952866;
    public static int r = 2131952867;
    public static int s = 2131952868;
    public static int t = 2131952874;
    public static int u = 2131952875;
    public static int v = 2131952876;
    public static int w = 2131952878;
    public static int x = 2131952879;
    public static int y = 2131952880;
    public static int z = 2131952881;
    public static int A = 2131952882;
    public static int B = 2131952883;
    public static int C = 2131952884;
    public static int D = 2131952887;
    public static int E = 2131952888;
    public static int F = 2131952902;
    public static int G = 2131952903;
    public static int H = 2131952904;
    public static int I = 2131952905;
    public static int J = 2131952915;
    public static int K = 2131952916;
    public static int L = 2131952917;
    public static int M = 2131952918;
    public static int N = 2131952919;
    public static int O = 2131952920;
    public static int P = 2131952923;
    public static int Q = 2131952924;
    public static int R = 2131952925;
    public static int S = 2131952928;
    public static int T = 2131952930;
    public static int U = 2131952931;
    public static int V = 2131952932;
    public static int W = 2131952933;
    public static int X = 2131952934;
    public static int Y = 2131952935;
    public static int Z = 2131952936;
    public static int a0 = 2131952937;
    public static int b0 = 2131952938;
    public static int c0 = 2131952939;
    public static int d0 = 2131952940;
    public static int e0 = 2131952941;
    public static int f0 = 2131952942;
    public static int g0 = 2131952943;
    public static int h0 = 2131952944;
    public static int i0 = 2131952945;
    public static int j0 = 2131952946;
    public static int k0 = 2131952948;
    public static int l0 = 2131952950;
    public static int m0 = 2131952954;
    public static int n0 = 2131952955;
    public static int o0 = 2131952956;
    public static int p0 = 2131952957;
    public static int q0 = 2131952958;
    public static int r0 = 2131952959;
    public static int s0 = 2131952960;
    public static int t0 = 2131952961;
    public static int u0 = 2131952962;
    public static int v0 = 2131952963;
    public static int w0 = 2131953301;
    public static int x0 = 2131953553;
  }

  public static final class style {
    public static int a = 2132017174;
    public static int b = 2132017175;
    public static int c = 2132017549;
    public static int d = 2132017552;
    public static int e = 2132017566;
    public static int f = 2132017568;
    public static int g = 2132017654;
    public static int h = 2132017882;
    public static int i = 2132018177;
    public static int j = 2132017930;
    public static int k = 2132017984;
    public static int l = 2132018342;
    public static int m = 2132018344;
    public static int n = 2132018345;
    public static int o = 2132018346;
    public static int p = 2132018347;
    public static int q = 2132018350;
    public static int r = 2132018351;
    public static int s = 2132018352;
    public static int t = 2132018376;
    public static int u = 2132018430;
    public static int v = 2132018433;
    public static int w = 2132018466;
    public static int x = 2132018483;
    public static int y = 2132018485;
    public static int z = 2132018514;
    public static int A = 2132018528;
    public static int B = 2132018537;
    public static int C = 2132018539;
    public static int D = 2132018543;
    public static int E = 2132018655;
    public static int F = 2132018656;
    public static int G = 2132018664;
    public static int H = 2132018677;
    public static int I = 2132018683;
    public static int J = 2132018679;
    public static int K = 2132018684;
    public static int L = 2132018689;
    public static int M = 2132018690;
    public static int N = 2132018691;
    public static int O = 2132018693;
    public static int P = 2132018696;
    public static int Q = 2132018697;
    public static int R = 2132018698;
    public static int S = 2132018722;
    public static int T = 2132018733;
    public static int U = 2132018734;
    public static int V = 2132018735;
    public static int W = 2132018755;
    public static int X = 2132018757;
    public static int Y = 2132018765;
    public static int Z = 2132018769;
  }

  public static final class styleable {
    public static int A = 19;
    public static int A0 = 11;
    public static int A1;
    public static int A2 = 18;
    public static int A3 = 3;
    public static int A4 = 1;
    public static int A5 = 4;
    public static int A6 = 56;
    public static int B = 20;
    public static int B0 = 12;
    public static int B2 = 19;
    public static int B3 = 4;
    public static int B5 = 5;
    public static int B6 = 57;
    public static int C = 21;
    public static int C0 = 13;
    public static int C2 = 20;
    public static int C3 = 6;
    public static int C4;
    public static int C5 = 6;
    public static int C6 = 58;
    public static int D = 22;
    public static int D0 = 14;
    public static int D2 = 21;
    public static int D3 = 7;
    public static int D5 = 7;
    public static int D6 = 59;
    public static int E = 23;
    public static int E0 = 15;
    public static int E1;
    public static int E2 = 22;
    public static int E3 = 8;
    public static int E5 = 8;
    public static int E6 = 60;
    public static int F = 24;
    public static int F0 = 16;
    public static int F1 = 1;
    public static int F2 = 23;
    public static int F3 = 9;
    public static int F5 = 9;
    public static int F6 = 61;
    public static int G = 25;
    public static int G0 = 17;
    public static int G1 = 2;
    public static int G2 = 25;
    public static int G3 = 10;
    public static int G4;
    public static int G5 = 10;
    public static int G6 = 62;
    public static int H = 26;
    public static int H0 = 18;
    public static int H1 = 3;
    public static int H2 = 26;
    public static int H3 = 11;
    public static int H5 = 11;
    public static int H6 = 65;
    public static int I = 27;
    public static int I0 = 19;
    public static int I1 = 4;
    public static int I2 = 27;
    public static int I5 = 12;
    public static int I6 = 66;
    public static int J0 = 20;
    public static int J1 = 5;
    public static int J5 = 13;
    public static int J6 = 67;
    public static int K0 = 21;
    public static int K1 = 6;
    public static int K2;
    public static int K3;
    public static int K4;
    public static int K5 = 14;
    public static int K6 = 68;
    public static int L0 = 22;
    public static int L1 = 7;
    public static int L2 = 1;
    public static int L3 = 1;
    public static int L4 = 1;
    public static int L5 = 15;
    public static int L6 = 69;
    public static int M0 = 23;
    public static int M1 = 8;
    public static int M2 = 2;
    public static int M3 = 2;
    public static int M4 = 2;
    public static int M5 = 16;
    public static int M6 = 70;
    public static int N;
    public static int N0 = 24;
    public static int N2 = 3;
    public static int N3 = 3;
    public static int N4 = 3;
    public static int N5 = 17;
    public static int N6 = 71;
    public static int O = 1;
    public static int O0 = 25;
    public static int O1;
    public static int O2 = 4;
    public static int O4 = 4;
    public static int O5 = 18;
    public static int O6 = 72;
    public static int P = 2;
    public static int P0 = 26;
    public static int P1 = 1;
    public static int P2 = 5;
    public static int P3;
    public static int P4 = 5;
    public static int P5 = 19;
    public static int P6 = 73;
    public static int Q = 3;
    public static int Q0 = 27;
    public static int Q1 = 2;
    public static int Q2 = 6;
    public static int Q3 = 1;
    public static int Q4 = 6;
    public static int Q5 = 20;
    public static int Q6 = 74;
    public static int R = 4;
    public static int R0 = 28;
    public static int R2 = 7;
    public static int R3 = 2;
    public static int R4 = 7;
    public static int R5 = 21;
    public static int S = 5;
    public static int S0 = 29;
    public static int S4 = 8;
    public static int S5 = 22;
    public static int S6;
    public static int T = 6;
    public static int T0 = 30;
    public static int T2;
    public static int T3;
    public static int T4 = 9;
    public static int T5 = 23;
    public static int T6 = 1;
    public static int U = 7;
    public static int U0 = 31;
    public static int U2 = 1;
    public static int U3 = 1;
    public static int U5 = 24;
    public static int U6 = 2;
    public static int V = 8;
    public static int V0 = 32;
    public static int V5 = 25;
    public static int W = 9;
    public static int W0 = 33;
    public static int W2;
    public static int W3;
    public static int W4 = 2;
    public static int W5 = 26;
    public static int W6;
    public static int X = 10;
    public static int X0 = 34;
    public static int X2 = 2;
    public static int X3 = 1;
    public static int X4 = 3;
    public static int X5 = 27;
    public static int X6 = 1;
    public static int Y = 11;
    public static int Y0 = 35;
    public static int Y2 = 4;
    public static int Y4 = 4;
    public static int Y5 = 28;
    public static int Y6 = 2;
    public static int Z = 12;
    public static int Z0 = 36;
    public static int Z2 = 7;
    public static int Z4 = 5;
    public static int Z5 = 29;
    public static int Z6 = 3;
    public static int a0 = 13;
    public static int a1 = 37;
    public static int a2;
    public static int a4;
    public static int a5 = 6;
    public static int a6 = 30;
    public static int a7 = 4;
    public static int b0 = 14;
    public static int b1 = 38;
    public static int b2 = 1;
    public static int b3 = 1;
    public static int b4 = 1;
    public static int b6 = 31;
    public static int b7 = 5;
    public static int c0 = 15;
    public static int c1 = 39;
    public static int c2 = 2;
    public static int c3 = 2;
    public static int c4 = 2;
    public static int c6 = 32;
    public static int c7 = 6;
    public static int d;
    public static int d0 = 16;
    public static int d1 = 41;
    public static int d2 = 3;
    public static int d3 = 3;
    public static int d4 = 3;
    public static int d6 = 33;
    public static int d7 = 7;
    public static int e = 1;
    public static int e0 = 17;
    public static int e1 = 42;
    public static int e2 = 4;
    public static int e3 = 4;
    public static int e4 = 4;
    public static int e5;
    public static int e6 = 34;
    public static int e7 = 8;
    public static int f = 2;
    public static int f0 = 18;
    public static int f1 = 43;
    public static int f2 = 5;
    public static int f3 = 5;
    public static int f5 = 1;
    public static int f6 = 35;
    public static int g0 = 19;
    public static int g2 = 6;
    public static int g3 = 7;
    public static int g4;
    public static int g5 = 2;
    public static int g6 = 36;
    public static int h;
    public static int h0 = 20;
    public static int h3 = 8;
    public static int h4 = 1;
    public static int h5 = 3;
    public static int h6 = 37;
    public static int i = 1;
    public static int i0 = 21;
    public static int i2;
    public static int i3 = 9;
    public static int i4 = 2;
    public static int i5 = 4;
    public static int i6 = 38;
    public static int j = 2;
    public static int j0 = 22;
    public static int j1;
    public static int j2 = 1;
    public static int j3 = 10;
    public static int j5 = 5;
    public static int j6 = 39;
    public static int k = 3;
    public static int k0 = 23;
    public static int k1 = 1;
    public static int k2 = 2;
    public static int k4;
    public static int k5 = 6;
    public static int k6 = 40;
    public static int l = 4;
    public static int l0 = 24;
    public static int l2 = 3;
    public static int l3;
    public static int l4 = 1;
    public static int l5 = 7;
    public static int l6 = 41;
    public static int m = 5;
    public static int m0 = 26;
    public static int m1;
    public static int m2 = 4;
    public static int m3 = 1;
    public static int m4 = 2;
    public static int m5 = 8;
    public static int m6 = 42;
    public static int n = 6;
    public static int n1 = 1;
    public static int n2 = 5;
    public static int n3 = 2;
    public static int n5 = 9;
    public static int n6 = 43;
    public static int o = 7;
    public static int o0;
    public static int o1 = 2;
    public static int o2 = 6;
    public static int o3 = 3;
    public static int o4;
    public static int o6 = 44;
    public static int p = 8;
    public static int p2 = 7;
    public static int p3 = 4;
    public static int p4 = 1;
    public static int p5;
    public static int p6 = 45;
    public static int q = 9;
    public static int q0;
    public static int q2 = 8;
    public static int q3 = 5;
    public static int q4 = 2;
    public static int q6 = 46;
    public static int r = 10;
    public static int r0 = 1;
    public static int r1;
    public static int r2 = 9;
    public static int r3 = 6;
    public static int r4 = 5;
    public static int r6 = 47;
    public static int s = 11;
    public static int s0 = 3;
    public static int s1 = 1;
    public static int s2 = 10;
    public static int s3 = 7;
    public static int s4 = 6;
    public static int s6 = 48;
    public static int t = 12;
    public static int t0 = 4;
    public static int t2 = 11;
    public static int t3 = 8;
    public static int t6 = 49;
    public static int u = 13;
    public static int u0 = 5;
    public static int u2 = 12;
    public static int u3 = 9;
    public static int u5;
    public static int u6 = 50;
    public static int v = 14;
    public static int v0 = 6;
    public static int v2 = 13;
    public static int v6 = 51;
    public static int w = 15;
    public static int w0 = 7;
    public static int w1;
    public static int w2 = 14;
    public static int w5;
    public static int w6 = 52;
    public static int x = 16;
    public static int x0 = 8;
    public static int x1 = 1;
    public static int x2 = 15;
    public static int x3;
    public static int x5 = 1;
    public static int x6 = 53;
    public static int y = 17;
    public static int y0 = 9;
    public static int y2 = 16;
    public static int y3 = 1;
    public static int y5 = 2;
    public static int y6 = 54;
    public static int z = 18;
    public static int z0 = 10;
    public static int z2 = 17;
    public static int z3 = 2;
    public static int z4;
    public static int z5 = 3;
    public static int z6 = 55;
    public static int[] a = {16842964, 16843919, 16844096, 2130969135, 2130969187, 2130969534, 2130969535,
        2130969536, 2130970159};
    public static int[] b = {2130970149, 2130970150, 2130970154, 2130970155};
    public static int[] c = {2130969525, 2130969526, 2130969527};
    public static int[] g = {2130968654, 2130968669, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683,
        2130968684, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692,
        2130968693, 2130968694, 2130968695, 2130968696, 2130969348, 2130969349, 2130969438, 2130969677,
        2130969684, 2130969820, 2130969822, 2130970432, 2130970433};
    public static int[] J = {16843065, 2130969331, 2130969372, 2130969375, 2130969381, 2130969732, 2130970002,
        2130970005, 2130970372, 2130970375, 2130970392, 2130970442, 2130970443, 2130970444, 2130970450,
        2130970452, 2130970453, 2130970454};
    public static int[] K = {2130968625, 2130968677, 2130969135, 2130969221, 2130969222, 2130969223, 2130969224,
        2130969225, 2130969226, 2130969227, 2130969335, 2130969690, 2130969800, 2130969839, 2130969841,
        2130969842, 2130969922};
    public static int[] L = {16843072, 2130968987, 2130969399, 2130969978, 2130969989};
    public static int[] M = {16843039, 16843040, 16843840, 2130968677, 2130968707, 2130968710, 2130968711,
        2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968718, 2130968719, 2130968720,
        2130968721, 2130969307, 2130969610, 2130969611, 2130969612, 2130969839, 2130969841, 2130969842,
        2130969846, 2130969978, 2130969989, 2130970001};
    public static int[] n0 = {2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838,
        2130968839, 2130968840, 2130968841, 2130968842};
    public static int[] p0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 16844144,
        2130968852, 2130968853, 2130968857, 2130968858, 2130968861, 2130968862, 2130968863, 2130968865,
        2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968876, 2130968877,
        2130968878, 2130968880, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904,
        2130968905, 2130969173, 2130969298, 2130969332, 2130969352, 2130969357, 2130969927, 2130969978,
        2130969989, 2130970011, 2130970286, 2130970302};
    public static int[] g1 = {2130968851, 2130968872, 2130968873, 2130968874, 2130969975, 2130970034, 2130970035};
    public static int[] h1 = {2130969371, 2130969374, 2130969376, 2130969378, 2130969380};
    public static int[] i1 = {2130968895, 2130968898};
    public static int[] l1 = {2130968896, 2130969646, 2130969976};
    public static int[] p1 = {2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130969029,
        2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
        2130969206, 2130969207, 2130969208, 2130969220, 2130969300, 2130969683, 2130969952, 2130969954,
        2130970160, 2130970173, 2130970175, 2130970338, 2130970340, 2130970341, 2130970349, 2130970350,
        2130970353, 2130970356};
    public static int[] q1 = {2130969450, 2130969451};
    public static int[] t1 = {2130968677, 2130969839, 2130969846};
    public static int[] u1 = {2130968910, 2130969135, 2130969210, 2130969211, 2130969332, 2130970011, 2130970025};
    public static int[] v1 = {2130968708, 2130968709};
    public static int[] y1 = {16842766, 2130968677, 2130968678, 2130968726, 2130969135, 2130969173, 2130969228,
        2130969229, 2130969332, 2130969350, 2130969679, 2130969891, 2130969927, 2130969978, 2130969989,
        2130970011, 2130970425};
    public static int[] z1 = {2130968708};
    public static int[] B1 = {2130968677, 2130969608, 2130969610, 2130969611, 2130969612};
    public static int[] C1 = {2130969345, 2130969541};
    public static int[] D1 = {2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284,
        2130969285, 2130969286};
    public static int[] N1 = {16843017, 16843264, 2130969302};
    public static int[] R1 = {2130969608, 2130969610, 2130969611, 2130969612, 2130969839, 2130969841, 2130969842,
        2130969844, 2130969846};
    public static int[] S1 = {2130969370, 2130969377, 2130970388, 2130970390, 2130970391};
    public static int[] T1 = {2130970184};
    public static int[] U1 = {2130970156};
    public static int[] V1 = {2130969730, 2130969892};
    public static int[] W1 = {2130968996, 2130968997, 2130969012, 2130969375, 2130969380, 2130969732, 2130970005};
    public static int[] X1 = {2130968670, 2130968671, 2130968672, 2130968673, 2130968677};
    public static int[] Y1 = {2130969613, 2130969614, 2130969615, 2130969616, 2130969617, 2130969618};
    public static int[] Z1 = {16843296, 16843916, 2130969125, 2130970029, 2130970030, 2130970031, 2130970032};
    public static int[] h2 = {16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968677,
        2130968678, 2130969041, 2130969135, 2130969351, 2130969353, 2130969355, 2130969356, 2130969358,
        2130969359, 2130969830, 2130969927, 2130969967, 2130969968, 2130969969, 2130969970, 2130969978,
        2130969989, 2130970163, 2130970164, 2130970355};
    public static int[] J2 = {16842766, 16843027, 2130968759, 2130969385, 2130969831, 2130969835, 2130969978,
        2130969989};
    public static int[] S2 = {2130969523, 2130969524};
    public static int[] V2 = {16842766, 16843027, 2130968850, 2130969385, 2130969975, 2130969978, 2130969989,
        2130970035};
    public static int[] a3 = {16843277, 2130968677, 2130969071, 2130969072, 2130969073, 2130969074, 2130969806,
        2130969905, 2130970520, 2130970521, 2130970522};
    public static int[] k3 = {16843191, 16843192, 16843193, 16843194, 2130969396, 2130969410, 2130969411,
        2130969418, 2130969419, 2130969424};
    public static int[] v3 = {16843237, 2130968827, 2130968852, 2130968854, 2130968855, 2130968856, 2130968857,
        2130969927, 2130969978, 2130969989, 2130970151, 2130970163, 2130970164};
    public static int[] w3 = {16843015, 2130968752, 2130968754, 2130968756, 2130968757, 2130968762, 2130968843,
        2130968859, 2130969175, 2130969182, 2130969927, 2130970427};
    public static int[] I3 = {2130970152, 2130970153};
    public static int[] J3 = {2130969094, 2130969099, 2130969100, 2130969102, 2130969440};
    public static int[] O3 = {2130968762, 2130969927, 2130970427};
    public static int[] S3 = {2130969978, 2130969989};
    public static int[] V3 = {2130969068, 2130970162};
    public static int[] Y3 = {2130970312, 2130970313, 2130970314, 2130970315, 2130970377, 2130970378, 2130970379};
    public static int[] Z3 = {16843958, 16844144, 16844159, 2130969298, 2130969540};
    public static int[] f4 = {16842804, 16844159, 2130969540};
    public static int[] j4 = {2130968677, 2130968897, 2130969429};
    public static int[] n4 = {2130969581, 2130969583, 2130969800, 2130969978, 2130969989, 2130970174, 2130970339};
    public static int[] t4 = {16843093, 16843097, 16843173, 2130969188, 2130969189, 2130969190, 2130969191,
        2130969192, 2130969195, 2130969209, 2130969609, 2130969978};
    public static int[] u4 = {2130968617, 2130968677, 2130969135, 2130969346, 2130969347, 2130969354, 2130969394,
        2130969395, 2130969397, 2130969400, 2130969402, 2130969403, 2130969407, 2130969408, 2130969409,
        2130969421, 2130969422, 2130969423, 2130969424, 2130969433, 2130969434, 2130969437, 2130969687,
        2130969689};
    public static int[] v4 = {2130968909, 2130969021, 2130969187, 2130969194, 2130969196, 2130969197, 2130969324,
        2130969325, 2130969405, 2130969417, 2130969691, 2130969839, 2130969844, 2130969846, 2130969955,
        2130969978, 2130969989, 2130970171};
    public static int[] w4 = {16842931, 16842964, 16842973, 16843039, 2130968729, 2130969099, 2130969100,
        2130969123, 2130969135, 2130969169, 2130969324, 2130969395, 2130969398, 2130969401, 2130969402,
        2130969403, 2130969404, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414,
        2130969415, 2130969416, 2130969420, 2130969422, 2130969424, 2130969425, 2130969689, 2130969978,
        2130969989, 2130970145, 2130970167, 2130970168, 2130970169, 2130970170, 2130970366};
    public static int[] x4 = {2130969831};
    public static int[] y4 = {2130969523, 2130969524};
    public static int[] B4 = {2130969646};
    public static int[] D4 = {2130969735, 2130970431};
    public static int[] E4 = {2130969386};
    public static int[] F4 = {2130968717};
    public static int[] H4 = {16842804, 16843039, 16843087, 16843088, 2130968623, 2130968677, 2130969076,
        2130969079, 2130969135, 2130969170, 2130969301, 2130969333, 2130969534, 2130969535, 2130969800,
        2130970146, 2130970163, 2130970164, 2130970282, 2130970337};
    public static int[] I4 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968640,
        2130968641, 2130968658, 2130968666, 2130968677, 2130968899, 2130968986, 2130968995, 2130969078,
        2130969104, 2130969308, 2130969324, 2130969333, 2130969360, 2130969442, 2130969901, 2130969902,
        2130969961, 2130969962, 2130969963, 2130970172, 2130970182, 2130970426, 2130970440};
    public static int[] J4 = {2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969042, 2130969043,
        2130969044, 2130969045, 2130969046};
    public static int[] U4 = {2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028,
        2130969978, 2130969989, 2130970163, 2130970164};
    public static int[] V4 = {16843039, 16843040, 16843840, 2130968677, 2130968710, 2130969035, 2130969978,
        2130969989};
    public static int[] b5 = {16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968844, 2130969030,
        2130969322, 2130969323, 2130969432, 2130969435, 2130969736, 2130970309, 2130970310, 2130970311,
        2130970316, 2130970317, 2130970318, 2130970322, 2130970323, 2130970324, 2130970325, 2130970326,
        2130970330, 2130970331, 2130970332, 2130970333, 2130970372, 2130970373, 2130970374, 2130970376,
        2130970380, 2130970381, 2130970382, 2130970383, 2130970384, 2130970385, 2130970386, 2130970387,
        2130970389, 2130970391};
    public static int[] c5 = {2130970038, 2130970039, 2130970040, 2130970041};
    public static int[] d5 = {16843039, 2130968615, 2130968644, 2130968674, 2130968677, 2130968678, 2130969135,
        2130969675, 2130969978, 2130969989};
    public static int[] o5 = {2130970495};
    public static int[] q5 = {2130970427};
    public static int[] r5 = {16842754, 16842994, 16843087};
    public static int[] s5 = {2130970189, 2130970190, 2130970191, 2130970192, 2130970193, 2130970194, 2130970195,
        2130970196, 2130970197, 2130970198, 2130970199, 2130970200, 2130970201, 2130970202, 2130970203,
        2130970204, 2130970205, 2130970206, 2130970207, 2130970208, 2130970209, 2130970210, 2130970212,
        2130970213, 2130970215, 2130970216, 2130970217};
    public static int[] t5 = {2130970291};
    public static int[] v5 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968734,
        2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742,
        2130968743, 2130968744, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052,
        2130969055, 2130969056, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166,
        2130969167, 2130969168, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181,
        2130969183, 2130969184, 2130969193, 2130969327, 2130969328, 2130969329, 2130969330, 2130969338,
        2130969339, 2130969340, 2130969341, 2130969342, 2130969850, 2130969851, 2130969852, 2130969853,
        2130969854, 2130969869, 2130969870, 2130969871, 2130969887, 2130969888, 2130969889, 2130969978,
        2130969989, 2130970138, 2130970139, 2130970140, 2130970141, 2130970142, 2130970143, 2130970144,
        2130970179, 2130970180, 2130970181};
    public static int[] R6 = {16842804, 2130969171, 2130969172};
    public static int[] V6 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968677,
        2130970010};
  }

  public static final class xml {
    public static int m3_button_group_child_size_change = 2132148228;
    public static int m3_list_item_shape_state_list = 2132148229;
    public static int m3_split_button_inner_corner_size_state_list = 2132148230;
    public static int m3expressive_button_shape_state_list = 2132148231;
    public static int m3expressive_connected_buttons_inner_corner_size_state_list = 2132148232;
  }
}
