/*
 * Holds two kinds of values: small int positions and flag codes, and int arrays of large
 * identifiers. All of them are static final fields, and the class has no methods, so readers take
 * the values directly. The scalar fields are compile-time constants that the compiler copies into
 * calling code, so changing one only reaches callers after they are rebuilt. The arrays are shared
 * objects: final fixes only the reference, so a write into any element is seen by every reader for
 * the rest of the run.
 */
package app.resource.ids;

public final class AttrIds {
	/**
	 * indexA and indexB (4 and 5) repeat the values of indexP and indexQ. Many index fields here
	 * share values, so a value alone does not tell which name produced it, and renumbering one
	 * name leaves the others untouched.
	 */
	public static final int indexA = 4;
	public static final int indexA0 = 13;
	public static final int indexA1 = 12;
	public static final int indexB = 5;
	public static final int indexB0 = 14;
	public static final int indexB1 = 13;
	public static final int indexC0 = 15;
	public static final int indexC1 = 14;
	public static final int indexD1 = 15;
	public static final int indexE1 = 16;
	public static final int indexF1 = 17;
	public static final int indexG1 = 18;
	public static final int indexH1 = 19;
	public static final int indexI1 = 20;
	public static final int indexJ1 = 21;
	public static final int indexK1 = 22;
	/**
	 * indexL 0, indexM 1 and so on through indexX 12, then indexLowerA 13 up to indexLowerU 33,
	 * form one unbroken run of 34 positions, the same count as the elements of extendsAttrs.
	 * Inserting a name inside this run means shifting every later value by one to keep it gapless.
	 */
	public static final int indexL = 0;
	public static final int indexL1 = 23;
	public static final int indexM = 1;
	public static final int indexM1 = 24;
	public static final int indexN = 2;
	public static final int indexN1 = 25;
	public static final int indexO = 3;
	public static final int indexO1 = 26;
	public static final int indexP = 4;
	/**
	 * indexP0 and indexT0 are both 0, with indexU0 1 and indexV0 2 following, so this group of
	 * names does not form one gapless run the way indexL through indexLowerU does.
	 */
	public static final int indexP0 = 0;
	public static final int indexP1 = 27;
	public static final int indexQ = 5;
	public static final int indexR = 6;
	/**
	 * indexR1 0, indexS1 1 and indexT1 2 restart at zero, while indexA1 12 through indexP1 27
	 * climb without a gap; the two groups share the suffix but not the range.
	 */
	public static final int indexR1 = 0;
	public static final int indexS = 7;
	public static final int indexS1 = 1;
	public static final int indexT = 8;
	public static final int indexT0 = 0;
	public static final int indexT1 = 2;
	public static final int indexU = 9;
	public static final int indexU0 = 1;
	public static final int indexV = 10;
	public static final int indexV0 = 2;
	public static final int indexW = 11;
	public static final int indexX = 12;
	public static final int indexZ = 0;
	public static final int indexLowerA = 13;
	/**
	 * The names ending in Flag take values 0 to 12 with repeats: breakFlag, finallyFlag and
	 * publicFlag are all 0, and catchFlag, packageFlag and returnFlag are all 1. They are not
	 * single bits: catchFlag | privateFlag gives 1 | 2 = 3, which equals abstractFlag, so
	 * combining them with bitwise OR would not keep them distinct.
	 */
	public static final int abstractFlag = 3;
	public static final int indexLowerB = 14;
	public static final int indexLowerB0 = 0;
	public static final int indexLowerB1 = 0;
	public static final int breakFlag = 0;
	public static final int indexLowerC = 15;
	public static final int indexLowerC0 = 1;
	public static final int indexLowerC1 = 1;
	public static final int catchFlag = 1;
	public static final int continueFlag = 4;
	public static final int indexLowerD = 16;
	public static final int indexLowerD1 = 2;
	public static final int indexLowerE = 17;
	public static final int indexLowerE1 = 3;
	public static final int indexLowerF = 18;
	public static final int indexLowerF1 = 4;
	public static final int finallyFlag = 0;
	public static final int indexLowerG = 19;
	public static final int indexLowerG0 = 0;
	public static final int indexLowerG1 = 5;
	public static final int indexLowerH = 20;
	public static final int indexLowerH0 = 1;
	public static final int indexLowerH1 = 6;
	public static final int indexLowerI = 21;
	public static final int indexLowerI0 = 2;
	public static final int indexLowerI1 = 7;
	public static final int implementsFlag = 10;
	public static final int instanceofFlag = 11;
	public static final int interfaceFlag = 7;
	public static final int indexLowerJ = 22;
	public static final int indexLowerJ1 = 8;
	public static final int indexLowerK = 23;
	public static final int indexLowerK1 = 9;
	public static final int indexLowerL = 24;
	public static final int indexLowerL1 = 10;
	public static final int indexLowerM = 25;
	/**
	 * The lower-case names ending in 1 are not gapless: indexLowerL1 10 is followed by
	 * indexLowerM1 12 and indexLowerN1 14, and indexLowerY1 9 by indexLowerZ1 11, so neighbouring
	 * names do not imply neighbouring values.
	 */
	public static final int indexLowerM1 = 12;
	public static final int indexLowerN = 26;
	/**
	 * indexLowerN0 0 through indexLowerZ0 12, continued by indexA0 13, indexB0 14 and indexC0 15,
	 * make a gapless run of 16 positions. Sixteen is also the element count of listC, listM0 and
	 * listLowerA1 alike.
	 */
	public static final int indexLowerN0 = 0;
	public static final int indexLowerN1 = 14;
	public static final int indexLowerO = 27;
	public static final int indexLowerO0 = 1;
	public static final int indexLowerP = 28;
	public static final int indexLowerP0 = 2;
	public static final int indexLowerP1 = 0;
	public static final int packageFlag = 1;
	public static final int privateFlag = 2;
	public static final int protectedFlag = 8;
	public static final int publicFlag = 0;
	public static final int indexLowerQ = 29;
	public static final int indexLowerQ0 = 3;
	public static final int indexLowerQ1 = 1;
	public static final int indexLowerR = 30;
	public static final int indexLowerR0 = 4;
	public static final int indexLowerR1 = 2;
	public static final int returnFlag = 1;
	public static final int indexLowerS = 31;
	public static final int indexLowerS0 = 5;
	public static final int indexLowerS1 = 3;
	public static final int staticFlag = 2;
	public static final int strictfpFlag = 5;
	public static final int switchFlag = 3;
	public static final int synchronizedFlag = 12;
	public static final int indexLowerT = 32;
	public static final int indexLowerT0 = 6;
	public static final int indexLowerT1 = 4;
	public static final int transientFlag = 9;
	public static final int indexLowerU = 33;
	public static final int indexLowerU0 = 7;
	public static final int indexLowerU1 = 5;
	public static final int indexLowerV0 = 8;
	public static final int indexLowerV1 = 6;
	public static final int volatileFlag = 6;
	public static final int indexLowerW = 0;
	public static final int indexLowerW0 = 9;
	public static final int indexLowerW1 = 7;
	public static final int indexLowerX = 1;
	public static final int indexLowerX0 = 10;
	public static final int indexLowerX1 = 8;
	public static final int indexLowerY = 2;
	public static final int indexLowerY0 = 11;
	public static final int indexLowerY1 = 9;
	public static final int indexLowerZ = 3;
	public static final int indexLowerZ0 = 12;
	public static final int indexLowerZ1 = 11;
	/**
	 * Every array below lists its values in strictly ascending order, so no array holds a value
	 * twice. A value can still appear in several arrays, as 2130903288 does here and in elseAttrs,
	 * importAttrs, listK, listI0 and listS0.
	 */
	public static final int[] doAttrs = { 2130903107, 2130903108, 2130903109, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903251, 2130903263, 2130903264, 2130903288, 2130903355, 2130903360, 2130903365, 2130903366, 2130903368, 2130903381, 2130903392, 2130903486, 2130903616, 2130903650, 2130903654, 2130903655, 2130903714, 2130903717, 2130903791, 2130903802 };
	/**
	 * One-element array whose only value, 16842931, also opens listH and listK0. forAttrs below
	 * likewise holds only the first value of defaultAttrs.
	 */
	public static final int[] ifAttrs = { 16842931 };
	public static final int[] forAttrs = { 16843071 };
	public static final int[] newAttrs = { 2130903107, 2130903108, 2130903195, 2130903355, 2130903717, 2130903802 };
	public static final int[] tryAttrs = { 2130903293, 2130903382 };
	public static final int[] caseAttrs = { 16842994, 2130903145, 2130903146, 2130903475, 2130903476, 2130903613, 2130903688, 2130903689 };
	public static final int[] elseAttrs = { 16842964, 16843919, 16844096, 2130903288, 2130903294, 2130903467 };
	/**
	 * Its four values, 2130903704 to 2130903707, are the same numbers StringIds gives breakId,
	 * catchId, classId and constId. Editing either file leaves the other holding the old numbers.
	 */
	public static final int[] gotoAttrs = { 2130903704, 2130903705, 2130903706, 2130903707 };
	public static final int[] thisAttrs = { 2130903465, 2130903466 };
	public static final int[] classAttrs = { 16843033, 2130903700, 2130903789, 2130903790 };
	public static final int[] constAttrs = { 16843074, 2130903786, 2130903787, 2130903788 };
	public static final int[] finalAttrs = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
	public static final int[] superAttrs = { 16842804, 2130903089, 2130903090, 2130903091, 2130903092, 2130903093, 2130903272, 2130903273, 2130903274, 2130903275, 2130903277, 2130903278, 2130903279, 2130903280, 2130903314, 2130903339, 2130903347, 2130903401, 2130903469, 2130903753, 2130903779 };
	public static final int[] throwAttrs = { 16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903073, 2130903074, 2130903075, 2130903076, 2130903077, 2130903088, 2130903123, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903148, 2130903149, 2130903160, 2130903165, 2130903201, 2130903202, 2130903203, 2130903204, 2130903205, 2130903206, 2130903207, 2130903208, 2130903209, 2130903212, 2130903235, 2130903260, 2130903261, 2130903262, 2130903265, 2130903267, 2130903282, 2130903283, 2130903285, 2130903286, 2130903287, 2130903365, 2130903380, 2130903471, 2130903472, 2130903473, 2130903474, 2130903477, 2130903478, 2130903479, 2130903480, 2130903481, 2130903482, 2130903483, 2130903484, 2130903485, 2130903632, 2130903633, 2130903634, 2130903649, 2130903651, 2130903658, 2130903659, 2130903660, 2130903661, 2130903677, 2130903680, 2130903681, 2130903682, 2130903697, 2130903698, 2130903721, 2130903764, 2130903765, 2130903766, 2130903767, 2130903769, 2130903770, 2130903771, 2130903772, 2130903775, 2130903776, 2130903804, 2130903805, 2130903806, 2130903807, 2130903825, 2130903834, 2130903835, 2130903836, 2130903837, 2130903838, 2130903839, 2130903840, 2130903841, 2130903842, 2130903843 };
	public static final int[] whileAttrs = { 2130903110, 2130903302, 2130903303, 2130903304, 2130903305, 2130903361 };
	public static final int[] importAttrs = { 2130903288, 2130903385, 2130903387, 2130903390, 2130903391, 2130903395, 2130903396, 2130903397, 2130903400, 2130903595 };
	public static final int[] nativeAttrs = { 2130903117, 2130903118, 2130903120, 2130903121 };
	public static final int[] throwsAttrs = { 2130903078 };
	public static final int[] defaultAttrs = { 16843071, 16843072, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903228, 2130903229, 2130903230, 2130903231, 2130903232 };
	public static final int[] extendsAttrs = { 16842804, 16842923, 16843039, 16843087, 16843237, 2130903162, 2130903163, 2130903164, 2130903167, 2130903168, 2130903169, 2130903171, 2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903181, 2130903182, 2130903183, 2130903188, 2130903189, 2130903190, 2130903191, 2130903192, 2130903193, 2130903194, 2130903359, 2130903369, 2130903374, 2130903667, 2130903685, 2130903777, 2130903780 };
	public static final int[] listV = { 2130903161, 2130903177, 2130903178, 2130903179, 2130903690, 2130903691 };
	public static final int[] listC = { 2130903198, 2130903199, 2130903233, 2130903295, 2130903296, 2130903297, 2130903298, 2130903299, 2130903300, 2130903301, 2130903672, 2130903674, 2130903709, 2130903791, 2130903792, 2130903803 };
	public static final int[] listD = { 2130903409, 2130903410 };
	public static final int[] listE = { 16843173, 16843551, 2130903079 };
	public static final int[] listF = { 16843015, 2130903143, 2130903150, 2130903151 };
	public static final int[] listG = { 2130903399, 2130903708 };
	public static final int[] listH = { 16842931, 2130903406, 2130903407, 2130903408, 2130903453, 2130903462, 2130903463 };
	public static final int[] listI = { 2130903126, 2130903127 };
	public static final int[] listJ = { 2130903085, 2130903086, 2130903112, 2130903200, 2130903276, 2130903351, 2130903696, 2130903782 };
	public static final int[] listK = { 2130903110, 2130903111, 2130903122, 2130903288, 2130903306, 2130903307, 2130903359, 2130903367, 2130903591, 2130903653, 2130903667, 2130903685, 2130903823 };
	public static final int[] listY = { 2130903116 };
	public static final int[] listLowerA0 = { 2130903393, 2130903470 };
	public static final int[] listD0 = { 2130903340, 2130903341, 2130903342, 2130903343, 2130903344, 2130903345 };
	public static final int[] listE0 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903338, 2130903346, 2130903347, 2130903348, 2130903822 };
	public static final int[] listF0 = { 16843017, 16843264, 2130903349 };
	public static final int[] listJ0 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130903264, 2130903266, 2130903594, 2130903684 };
	public static final int[] listK0 = { 16842931, 16842996, 16842997, 16843137 };
	public static final int[] listL0 = { 16843436, 16843437 };
	public static final int[] listM0 = { 16843191, 16843192, 16843193, 16843194, 2130903110, 2130903111, 2130903237, 2130903368, 2130903370, 2130903371, 2130903373, 2130903375, 2130903376, 2130903667, 2130903710, 2130903711 };
	/**
	 * Holds exactly the last two values of listM0, 2130903710 and 2130903711, but as a separate
	 * array object, so writing into one does not change the other.
	 */
	public static final int[] listD0Upper = { 2130903710, 2130903711 };
	/**
	 * Nine of its 32 values equal StringIds constants: doId, ifId, forId, newId, tryId, caseId,
	 * elseId, gotoId and finalId. thisId, 2130903694, is not here and instead sits beside gotoId
	 * in listR0. Its first two values, 2130903126 and 2130903127, are also the whole of listI.
	 */
	public static final int[] listE0Upper = { 2130903126, 2130903127, 2130903170, 2130903180, 2130903184, 2130903201, 2130903202, 2130903208, 2130903209, 2130903211, 2130903287, 2130903318, 2130903585, 2130903586, 2130903617, 2130903673, 2130903693, 2130903745, 2130903754, 2130903755, 2130903756, 2130903757, 2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763, 2130903768, 2130903773, 2130903774, 2130903778 };
	public static final int[] listF0Upper = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
	public static final int[] listG0 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903053, 2130903071, 2130903072, 2130903080, 2130903221, 2130903375, 2130903376, 2130903619, 2130903683, 2130903808 };
	public static final int[] listH0 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903652, 2130903712 };
	public static final int[] listI0 = { 16842964, 16842973, 16843039, 2130903288, 2130903353, 2130903385, 2130903386, 2130903389, 2130903391, 2130903394, 2130903397, 2130903595 };
	public static final int[] listJ0Upper = { 16843126, 16843465, 2130903626 };
	public static final int[] listK0Upper = { 2130903703 };
	public static final int[] listL0Upper = { 2130903628, 2130903631 };
	public static final int[] listM0Upper = { 16842948, 16842993, 2130903308, 2130903309, 2130903310, 2130903311, 2130903312, 2130903405, 2130903666, 2130903695, 2130903701 };
	public static final int[] listN0 = { 2130903383 };
	public static final int[] listO0 = { 2130903119 };
	public static final int[] listQ0 = { 16842970, 16843039, 16843296, 16843364, 2130903188, 2130903213, 2130903255, 2130903352, 2130903377, 2130903402, 2130903656, 2130903657, 2130903675, 2130903676, 2130903713, 2130903718, 2130903827 };
	public static final int[] listR0 = { 2130903693, 2130903694 };
	public static final int[] listS0 = { 16843039, 2130903288, 2130903588 };
	public static final int[] listW0 = { 16842930, 16843126, 16843131, 16843362, 2130903650 };
	public static final int[] listX0 = { 16843044, 16843045, 16843074, 2130903687, 2130903699, 2130903719, 2130903720, 2130903722, 2130903783, 2130903784, 2130903785, 2130903812, 2130903813, 2130903814 };
	public static final int[] listY0 = { 16842754, 16842994, 16843087 };
	public static final int[] listZ0 = { 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903746, 2130903747, 2130903748 };
	public static final int[] listLowerA1 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903339, 2130903347, 2130903753, 2130903779 };
	/**
	 * Despite the index prefix used by the scalar positions, this field is an int array of 28
	 * values like the list fields, so code expecting a position cannot read it as one.
	 */
	public static final int[] indexLowerO1 = { 16842906, 16843088, 2130903128, 2130903129, 2130903130, 2130903131, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903238, 2130903239, 2130903240, 2130903241, 2130903291, 2130903292, 2130903356, 2130903357, 2130903358, 2130903362, 2130903363, 2130903364, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639 };
	public static final int[] listQ1 = { 16842804, 2130903289, 2130903290 };
	public static final int[] listU1 = { 16842927, 16843072, 2130903144, 2130903196, 2130903197, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903486, 2130903487, 2130903589, 2130903595, 2130903614, 2130903615, 2130903650, 2130903714, 2130903715, 2130903716, 2130903791, 2130903793, 2130903794, 2130903795, 2130903796, 2130903797, 2130903798, 2130903800, 2130903801 };
	public static final int[] listV1 = { 16842752, 16842970, 2130903629, 2130903630, 2130903781 };
	public static final int[] listW1 = { 16842964, 2130903110, 2130903111 };
	public static final int[] listX1 = { 16842960, 16842994, 16842995 };
}
